/*
 * Declares the game manager's dependencies only: the constructor takes them without storing any,
 * so building one just requires each argument to exist.
 */
package com.pribevel.datasync

import android.app.Application
import com.pribevel.db.PribevelDatabase
import com.pribevel.managers.adsManager.AdsManager
import com.pribevel.utils.AppUtils
import kotlinx.coroutines.CoroutineScope

@Suppress("UNUSED_PARAMETER")
class GameManager(
    app: Application,
    applicationScope: CoroutineScope,
    analyticsEventsManager: AnalyticsEventsManager,
    dataSyncManager: DataSyncManager,
    soundManager: SoundManager,
    adsManager: AdsManager,
    pribevelDb: PribevelDatabase,
    utils: AppUtils,
)
