/*
 * Reminds daily at 20:00, using notification id 2.
 */
package com.valdazo.clapspeakflash.k.firebase

class EveningNotifyService : NotifyService(20, 2, "Dark outside? Clap twice and your flashlight turns on.")
