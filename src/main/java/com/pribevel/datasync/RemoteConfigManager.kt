/*
 * Reads remote settings through typed getters over one Firebase Remote Config instance.
 * Construction registers the defaults and starts one fetch-and-activate. Every getter then asks
 * Remote Config on each access, so values change in place once a fetch is activated, with no cache
 * or restart.
 */
package com.pribevel.datasync

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pribevel.dataClasses.adsConfig.AdsConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The app's remote settings. The in-app defaults hold until a fetched value is activated.
 */
class RemoteConfigManager(applicationScope: CoroutineScope) {
    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    companion object {
        private const val KEY_FEATURE_ENABLED = "feature_enabled"
        private const val KEY_FLOAT_VALUE = "float_value"
        private const val KEY_INT_VALUE = "int_value"
        private const val KEY_LONG_VALUE = "long_value"
        private const val KEY_LONG_VALUE_B = "long_value_b"
        private const val KEY_LONG_VALUE_C = "long_value_c"
        private const val KEY_AD_FREQUENCY = "ad_frequency"
        private const val KEY_AD_CYCLE_LENGTH = "ad_cycle_length"
        private const val KEY_DEFAULT_AD_CYCLE = "default_ad_cycle"
        private const val KEY_SERVER_TYPE = "server_type"
        private const val KEY_STRING = "string_value"
    }

    init {
        // setDefaultsAsync completes in the background; until then the getters give Remote
        // Config's static values, false, 0 and empty, so adFrequency may briefly read 0 rather
        // than 5. Numbers are given as Double and Long to match getDouble and getLong.
        remoteConfig.setDefaultsAsync(
            mapOf(
                KEY_FEATURE_ENABLED to false,
                KEY_FLOAT_VALUE to 0.0,
                KEY_INT_VALUE to 0L,
                KEY_LONG_VALUE to 0L,
                KEY_LONG_VALUE_B to 0L,
                KEY_LONG_VALUE_C to 0L,
                KEY_AD_FREQUENCY to 5L,
                KEY_AD_CYCLE_LENGTH to 5L,
                KEY_DEFAULT_AD_CYCLE to 3L,
                KEY_SERVER_TYPE to "jet_server",
                KEY_STRING to "",
            )
        )
        // fetchAndActivate returns a Task that is not awaited here, so the coroutine ends at once
        // and activation lands later; a failed fetch leaves the defaults in place.
        applicationScope.launch { remoteConfig.fetchAndActivate() }
    }

    val isFeatureEnabled: Boolean get() = remoteConfig.getBoolean(KEY_FEATURE_ENABLED)
    val floatValue: Double get() = remoteConfig.getDouble(KEY_FLOAT_VALUE)
    val intValue: Long get() = remoteConfig.getLong(KEY_INT_VALUE)
    val longValue: Long get() = remoteConfig.getLong(KEY_LONG_VALUE)
    val longValueB: Long get() = remoteConfig.getLong(KEY_LONG_VALUE_B)
    val longValueC: Long get() = remoteConfig.getLong(KEY_LONG_VALUE_C)
    val adFrequency: Long get() = remoteConfig.getLong(KEY_AD_FREQUENCY)
    val adCycleLength: Long get() = remoteConfig.getLong(KEY_AD_CYCLE_LENGTH)
    val defaultAdCycle: Long get() = remoteConfig.getLong(KEY_DEFAULT_AD_CYCLE)
    val serverType: String get() = remoteConfig.getString(KEY_SERVER_TYPE)
    val string: String get() = remoteConfig.getString(KEY_STRING)
    /**
     * Built once per manager and not filled from any remote value.
     */
    val adsConfig = AdsConfig()
}
