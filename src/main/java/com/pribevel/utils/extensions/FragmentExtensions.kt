/*
 * Two view helpers: one hands a Serializable callback to the parent fragment manager's result
 * listener for a key, the other drops rapid repeat clicks.
 */
package com.pribevel.utils.extensions

import android.os.SystemClock
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Sets a fragment result under [key]; its bundle carries [callback] under the same key.
 */
fun Fragment.sendFragmentResult(callback: Serializable, key: String) {
    parentFragmentManager.setFragmentResult(key, bundleOf(key to callback))
}

/**
 * A click listener that ignores a repeat click within [interval] ms of the last one it passed on.
 */
fun View.setSafeClickListener(interval: Long = 1000L, onSafeClick: (View) -> Unit) {
    // Captured per listener, and null lets the first click through. With 1000 ms, clicks at 0, 500
    // and 1000 ms pass the first and the third.
    var lastClickTime: Long? = null
    setOnClickListener {
        // elapsedRealtime does not jump when the wall clock is changed.
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == null || now - lastClickTime!! >= interval) {
            lastClickTime = now
            onSafeClick(it)
        }
    }
}
