/*
 * Declares a data manager built from the application, a coroutine scope, the database, app
 * utilities and the analytics and sync managers.
 */
package com.pribevel.datasync

import android.app.Application
import com.pribevel.db.PribevelDatabase
import com.pribevel.utils.AppUtils
import kotlinx.coroutines.CoroutineScope

/**
 * The constructor takes these as plain parameters, not properties, so an instance keeps no
 * reference to any of them.
 */
@Suppress("UNUSED_PARAMETER")
class PribevelDataManager(
    app: Application,
    applicationScope: CoroutineScope,
    pribevelDb: PribevelDatabase,
    utils: AppUtils,
    analyticsEventsManager: AnalyticsEventsManager,
    dataSyncManager: DataSyncManager,
)
