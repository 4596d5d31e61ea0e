/*
 * Keeps four game counters in one preferences DataStore file, with each typed getter and setter
 * wrapping the generic get and set under its own key. Every call suspends until the read, or the
 * committed write, finishes.
 */
package com.pribevel.datasync

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/**
 * The delegate on Context yields one DataStore per process for this file name, so every manager
 * and context share it.
 */
val Context.counterDataStore: DataStore<Preferences> by preferencesDataStore(name = "pribevel_counters")

/**
 * The game's counters in Jetpack DataStore; each is 0 until it is set.
 */
class DataStoreManager(context: Context) {
    private val dataStore = context.counterDataStore

    companion object {
        private val KEY_SOLVED_QUESTIONS = intPreferencesKey("solvedQuestionsCounter")
        private val KEY_AD_CYCLE_SOLVED = longPreferencesKey("adCycleSolvedCounter")
        private val KEY_INTERSTITIAL = intPreferencesKey("interstitialCounter")
        private val KEY_REWARDED = intPreferencesKey("rewardedCounter")
    }

    // first() takes the file's current snapshot and stops collecting, so a read never waits for
    // later writes.
    private suspend fun <T> get(key: Preferences.Key<T>, default: T): T = dataStore.data.first()[key] ?: default

    // edit runs as one atomic read-modify-write and returns only after the change is on disk.
    private suspend fun <T> set(key: Preferences.Key<T>, value: T) {
        dataStore.edit { it[key] = value }
    }

    suspend fun getSolvedQuestionsCounter(): Int = get(KEY_SOLVED_QUESTIONS, 0)
    suspend fun setSolvedQuestionsCounter(value: Int) = set(KEY_SOLVED_QUESTIONS, value)
    suspend fun getAdCycleSolvedCounter(): Long = get(KEY_AD_CYCLE_SOLVED, 0L)
    suspend fun setAdCycleSolvedCounter(value: Long) = set(KEY_AD_CYCLE_SOLVED, value)
    suspend fun getInterstitialCounter(): Int = get(KEY_INTERSTITIAL, 0)
    suspend fun setInterstitialCounter(value: Int) = set(KEY_INTERSTITIAL, value)
    suspend fun getRewardedCounter(): Int = get(KEY_REWARDED, 0)
    suspend fun setRewardedCounter(value: Int) = set(KEY_REWARDED, value)
}
