/*
 * Plays a raw resource by name on the application scope; each player releases itself when playback
 * completes, so nothing holds it afterwards.
 */
package com.pribevel.datasync

import android.app.Application
import android.media.MediaPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Plays the sounds in res/raw while sound is on.
 */
class SoundManager(
    private val app: Application,
    private val applicationScope: CoroutineScope,
    private val dataSyncManager: DataSyncManager,
) {
    fun playSound(name: String) {
        if (!dataSyncManager.isSoundWork) return
        // A name with no raw resource gives id 0; a null from create skips playback.
        val soundId = app.resources.getIdentifier(name, "raw", app.packageName)
        applicationScope.launch {
            MediaPlayer.create(app, soundId)?.apply {
                setOnCompletionListener { it.release() }
                start()
            }
        }
    }
}
