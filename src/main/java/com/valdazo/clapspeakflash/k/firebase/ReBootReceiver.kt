package com.valdazo.clapspeakflash.k.firebase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** After a reboot, starts both notify services again so that their alarms are set anew. */
class ReBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            context.startService(Intent(context, MorningNotifyService::class.java))
            context.startService(Intent(context, EveningNotifyService::class.java))
        }
    }
}
