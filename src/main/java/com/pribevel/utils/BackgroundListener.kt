/*
 * Tells whether any of the app's activities is visible by counting starts minus stops; only the
 * two callbacks that move the count have bodies.
 */
package com.pribevel.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts the app's started activities; the application registers it.
 */
object BackgroundListener : Application.ActivityLifecycleCallbacks {
    /**
     * Zero before the first start and after the last stop; moving from one activity to another
     * keeps it above zero, since the new one starts before the old one stops.
     */
    private var startedActivities = 0

    fun isInBackground(): Boolean = startedActivities == 0

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
