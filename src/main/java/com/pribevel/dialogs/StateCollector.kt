package com.pribevel.dialogs

import com.pribevel.repository.LoadingEvents
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [kotlinx.coroutines.flow.FlowCollector] that handles loading screen state changes.
 * It dismisses the loading dialog when the [LoadingEvents.Event.Dismiss] event is received.
 */
class StateCollector(private val fragment: LoadingDialogFragment) :
    FlowCollector<LoadingEvents.Event>{
    override suspend fun emit(value: LoadingEvents.Event) {
        // Every other event is ignored. dismiss() is called directly here, without the try/catch
        // used for the timeout.
        if (value == LoadingEvents.Event.Dismiss) {
            fragment.dismiss()
        }
    }
}
