/*
 * Follows the daily reminders end to end. Starting the home screen enables the reboot receiver and
 * starts the morning and evening services, and running those services schedules repeating alarms.
 * A fired alarm posts a notification, and a boot broadcast starts both services again.
 * Robolectric's shadows record the started services, alarms and notifications, so the test reads
 * them instead of waiting.
 */
package com.valdazo.clapspeakflash.k

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.valdazo.clapspeakflash.k.TestSupport.app
import com.valdazo.clapspeakflash.k.firebase.EveningNotifyService
import com.valdazo.clapspeakflash.k.firebase.MorningNotifyService
import com.valdazo.clapspeakflash.k.firebase.ReBootReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private fun startedServices(): List<String?> =
        generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()

    @Test
    fun homeStartSetsDailyRemindersThatNotifyAndReturnAfterReboot() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertEquals(
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            app.packageManager.getComponentEnabledSetting(ComponentName(app, ReBootReceiver::class.java))
        )
        assertEquals(listOf(MorningNotifyService::class.java.name, EveningNotifyService::class.java.name), startedServices())

        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        Robolectric.buildService(MorningNotifyService::class.java).create().startCommand(0, 1)
        Robolectric.buildService(EveningNotifyService::class.java).create().startCommand(0, 2)
        // Each alarm must repeat daily; its trigger time is turned into an hour of the day in the
        // default time zone.
        val hours = alarms.scheduledAlarms.map {
            assertEquals(AlarmManager.INTERVAL_DAY, it.interval)
            Calendar.getInstance().apply { timeInMillis = it.triggerAtTime }.get(Calendar.HOUR_OF_DAY)
        }
        // One alarm at 8 and one at 20, in whichever order they were scheduled.
        assertEquals(setOf(8, 20), hours.toSet())

        // The saved intent of the first scheduled alarm is delivered to MorningNotifyService as if
        // that alarm had fired.
        val fired = shadowOf(alarms.scheduledAlarms.first().operation).savedIntent
        Robolectric.buildService(MorningNotifyService::class.java, fired).create().startCommand(0, 3)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        assertEquals(
            HomeActivity::class.java.name,
            shadowOf(notifications[0].contentIntent).savedIntent.component!!.className
        )

        // setPackage limits the boot broadcast to this app, and idling the main looper lets the
        // receiver run before the services are read.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(MorningNotifyService::class.java.name, EveningNotifyService::class.java.name), startedServices())
    }
}
