/*
 * Forwards each broadcast, whatever its intent, to DailyNotificationService.startIfInBackground,
 * which the tests show starts the service only in background.
 */
package com.pribevel.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The daily alarm's receiver, which the application sets.
 */
class DailyNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        DailyNotificationService.startIfInBackground(context)
    }
}
