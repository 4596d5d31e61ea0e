/*
 * Built from a PreferencesManager and a DataSyncManager, it declares no members of its own.
 */
package com.pribevel.repository

import com.pribevel.datasync.DataSyncManager
import com.pribevel.datasync.PreferencesManager

@Suppress("UNUSED_PARAMETER")
class ScreenRepository(preferencesManager: PreferencesManager, dataSyncManager: DataSyncManager)
