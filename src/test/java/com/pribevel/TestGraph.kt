/*
 * Helpers shared by the Robolectric tests: a DataSyncManager built without Hilt, and a reset of
 * the state that survives from one test to the next in the same process.
 */
package com.pribevel

import android.app.Application
import androidx.datastore.preferences.core.edit
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pribevel.datasync.DataSyncManager
import com.pribevel.datasync.counterDataStore
import com.pribevel.di.AppModule
import kotlinx.coroutines.runBlocking

/**
 * A DataSyncManager joined from its parts as AppModule joins them.
 */
fun dataSyncManager(app: Application): DataSyncManager {
    // One analytics manager serves both provideUtils and provideDataSyncManager.
    val analytics = AppModule.provideAnalyticsEventsManager(app)
    return AppModule.provideDataSyncManager(
        app,
        AppModule.providePreferencesManager(app),
        AppModule.provideDataStoreManager(app),
        analytics,
        AppModule.provideRemoteConfigManager(AppModule.provideApplicationScope()),
        AppModule.provideUtils(app, analytics),
    )
}

/**
 * The DataStore and the remote config outlive a test: each test starts from empty counters and
 * no remote value.
 */
fun resetProcessWideState(app: Application) {
    // runBlocking waits until the cleared DataStore is written, so the next read finds no
    // counters.
    runBlocking { app.counterDataStore.edit { it.clear() } }
    // Null drops the remote value, so server_type reads its default again.
    FirebaseRemoteConfig.getInstance().setRemoteValue("server_type", null)
}
