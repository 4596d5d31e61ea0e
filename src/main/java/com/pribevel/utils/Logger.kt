/*
 * Writes the app's messages to Logcat under the single tag Pribevel, at INFO, DEBUG, WARN or
 * ERROR; the tests read them back by that tag.
 */
package com.pribevel.utils

import android.util.Log

object Logger {
    private const val TAG = "Pribevel"

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun logDebug(message: String) {
        Log.d(TAG, message)
    }

    /**
     * A significant error is logged at ERROR level, any other at WARN.
     */
    fun logError(message: String, significant: Boolean) {
        if (significant) Log.e(TAG, message) else Log.w(TAG, message)
    }

    fun logError(exception: Throwable, message: String) {
        Log.e(TAG, message, exception)
    }

    /**
     * Same as the two-argument logError: always ERROR level, with the stack trace.
     */
    fun logException(exception: Throwable, message: String) = logError(exception, message)
}
