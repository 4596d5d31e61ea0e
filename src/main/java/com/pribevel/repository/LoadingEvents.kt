/*
 * One process-wide channel; send never suspends, and when the single buffer slot is full, tryEmit
 * returns false and that event is dropped.
 */
package com.pribevel.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The loading work's events to the loading dialog. An event reaches only the collectors active
 * when it is sent.
 */
object LoadingEvents {
    sealed class Event {
        object Dismiss : Event()
    }

    private val events = MutableSharedFlow<Event>(extraBufferCapacity = 1)

    fun events(): Flow<Event> = events

    fun send(event: Event) {
        events.tryEmit(event)
    }
}
