/*
 * Application class that, on every process start, registers BackgroundListener for all activities
 * and schedules the repeating daily broadcast.
 */
package com.pribevel

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import com.pribevel.service.DailyNotificationReceiver
import com.pribevel.utils.BackgroundListener
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class PribevelApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(BackgroundListener)
        // The daily trigger: the receiver starts DailyNotificationService once a day while the app
        // is in the background.
        val trigger = PendingIntent.getBroadcast(
            this, 0, Intent(this, DailyNotificationReceiver::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // Scheduling with an equal PendingIntent replaces the earlier alarm, so each process start
        // moves the first trigger to one day from now; RTC_WAKEUP wakes the device, and inexact
        // lets the system batch it.
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
            AlarmManager.INTERVAL_DAY,
            trigger
        )
    }
}
