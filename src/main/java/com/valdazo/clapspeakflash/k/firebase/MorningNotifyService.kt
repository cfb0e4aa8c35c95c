/*
 * Reminds daily at 08:00, using notification id 1.
 */
package com.valdazo.clapspeakflash.k.firebase

class MorningNotifyService : NotifyService(8, 1, "Good morning! Clap twice to turn on your flashlight.")
