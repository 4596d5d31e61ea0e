/*
 * Declares the ads manager's dependencies only; the constructor keeps none of them, so an instance
 * holds no state and does nothing.
 */
package com.pribevel.managers.adsManager

import android.app.Application
import com.pribevel.datasync.AnalyticsEventsManager
import com.pribevel.datasync.DataSyncManager
import com.pribevel.datasync.SoundManager
import com.pribevel.utils.AppUtils
import kotlinx.coroutines.CoroutineScope

@Suppress("UNUSED_PARAMETER")
class AdsManager(
    app: Application,
    applicationScope: CoroutineScope,
    analyticsEventsManager: AnalyticsEventsManager,
    dataSyncManager: DataSyncManager,
    soundManager: SoundManager,
    utils: AppUtils,
)
