/*
 * Each subclass fixes an hour, an id and a text. The id is the request code of both PendingIntents
 * and also the notification id, so the two subclasses never replace each other's alarm or
 * notification. Starting the same subclass again updates its existing alarm instead of adding
 * another. Every start ends with the service stopping itself after its one task.
 */
package com.valdazo.clapspeakflash.k.firebase

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.valdazo.clapspeakflash.k.HomeActivity
import com.valdazo.clapspeakflash.k.R
import java.util.Calendar

/**
 * A daily reminder. Started plainly, it sets a repeating alarm for hourOfDay and stops; started
 * by that alarm (ACTION_NOTIFY), it posts the reminder, whose tap opens HomeActivity.
 */
abstract class NotifyService(
    private val hourOfDay: Int,
    private val notificationId: Int,
    private val message: String
) : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any intent without ACTION_NOTIFY, a null intent included, sets the alarm.
        if (intent?.action == ACTION_NOTIFY) notifyUser() else setAlarm()
        // Stops with this startId, so a newer start that arrived meanwhile keeps the service
        // alive.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    private fun setAlarm() {
        val time = Calendar.getInstance()
        time.set(Calendar.HOUR_OF_DAY, hourOfDay)
        time.set(Calendar.MINUTE, 0)
        time.set(Calendar.SECOND, 0)
        time.set(Calendar.MILLISECOND, 0)
        // Example: started at 21:00 for hour 20, today's 20:00 has passed, so the first alarm is
        // tomorrow at 20:00; a start at exactly 20:00:00.000 also moves to tomorrow.
        if (time.timeInMillis <= System.currentTimeMillis()) time.add(Calendar.DAY_OF_YEAR, 1)
        val alarmIntent = PendingIntent.getService(
            this, notificationId, Intent(this, javaClass).setAction(ACTION_NOTIFY),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Since API 19, repeating alarms are delivered inexactly, so a reminder may come somewhat
        // after the hour.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.timeInMillis, AlarmManager.INTERVAL_DAY, alarmIntent)
    }

    private fun notifyUser() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so the channel is created
            // before every post.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val openHome = PendingIntent.getActivity(
            this, notificationId, Intent(this, HomeActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.switch_on)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(message)
            .setContentIntent(openHome)
            .setAutoCancel(true)
            .build()
        // Reusing the id replaces this subclass's previous reminder if it is still shown.
        manager.notify(notificationId, notification)
    }

    companion object {
        const val ACTION_NOTIFY = "com.valdazo.clapspeakflash.k.NOTIFY"
        const val CHANNEL_ID = "reminders"
    }
}
