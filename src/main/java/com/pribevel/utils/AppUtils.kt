/*
 * Wraps a connectivity check through ConnectivityManager, with isOnline as another name for it,
 * and logs an analytics event when the daily notification service starts.
 */
package com.pribevel.utils

import android.content.Context
import android.net.ConnectivityManager
import com.pribevel.datasync.AnalyticsEventsManager

class AppUtils(private val context: Context, private val analyticsEventsManager: AnalyticsEventsManager) {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null active network info, as when there is no network, gives false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun isOnline(): Boolean = isNetworkAvailable()

    fun registerServiceStart() {
        analyticsEventsManager.logEvent("daily_notification_service_start")
    }
}
