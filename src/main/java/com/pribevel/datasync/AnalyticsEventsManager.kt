/*
 * Turns app actions into named events; trackDbTypeChange prefixes the code, e.g. code "2" logs
 * "Analytics-> event: db_type_change_2".
 */
package com.pribevel.datasync

import android.content.Context
import com.pribevel.utils.Logger

/**
 * The app's analytics events. No analytics service is linked in, so each event goes to the log.
 */
@Suppress("UNUSED_PARAMETER")
class AnalyticsEventsManager(context: Context) {
    fun logEvent(name: String) {
        Logger.log("Analytics-> event: $name")
    }

    fun trackDbTypeChange(dbTypeCode: String) {
        logEvent("db_type_change_$dbTypeCode")
    }
}
