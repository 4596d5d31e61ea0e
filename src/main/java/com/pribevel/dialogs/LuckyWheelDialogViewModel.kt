/*
 * View model of the lucky wheel dialog: it reads coins and spins from DataSyncManager, applies
 * each spin there and republishes both values as one State. Changes made elsewhere to
 * DataSyncManager show up only after the next spin.
 */
package com.pribevel.dialogs

import androidx.lifecycle.ViewModel
import com.pribevel.datasync.AnalyticsEventsManager
import com.pribevel.datasync.DataSyncManager
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Inject

@HiltViewModel
class LuckyWheelDialogViewModel @Inject constructor(
    private val dataSyncManager: DataSyncManager,
    private val analyticsEventsManager: AnalyticsEventsManager,
) : ViewModel() {

    data class State(val coins: Int, val spinsAmount: Int)

    companion object {
        /**
         * 86,400,000 milliseconds.
         */
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
        private val REWARDS = listOf(10, 20, 30, 50, 100)
    }

    private val state = MutableStateFlow(State(dataSyncManager.coins, dataSyncManager.spinsAmount))

    /**
     * Emits the current state as soon as it is collected, then each change.
     */
    fun events(): StateFlow<State> = state

    /**
     * A free spin while the first one has not been received or a day has passed since the last;
     * else one of spinsAmount. With no spin available nothing changes.
     */
    fun onPositiveClick() {
        val now = System.currentTimeMillis()
        // E.g. with a last free spin at 1,000, a spin is free from now 86,401,000 on; at
        // 86,400,999 a paid spin is used instead.
        val isFreeSpin = !dataSyncManager.isReceivedFirstFreeSpin || now - dataSyncManager.lastFreeSpinDate >= DAY_MILLIS
        if (!isFreeSpin && dataSyncManager.spinsAmount <= 0) return
        if (isFreeSpin) {
            dataSyncManager.isReceivedFirstFreeSpin = true
            dataSyncManager.lastFreeSpinDate = now
        } else {
            dataSyncManager.decrementSpinsAmount()
        }
        // One of the five rewards, each equally likely, so a spin adds between 10 and 100 coins.
        dataSyncManager.addCoins(REWARDS.random())
        dataSyncManager.incrementSpinsCounter()
        // The new State is read back from DataSyncManager rather than computed here.
        state.value = State(dataSyncManager.coins, dataSyncManager.spinsAmount)
    }

    fun onNegativeClick() {
        analyticsEventsManager.logEvent("lucky_wheel_closed")
    }
}
