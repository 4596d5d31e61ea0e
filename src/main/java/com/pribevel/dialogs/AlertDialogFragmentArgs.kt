/*
 * Moves the alert's arguments into and out of a Bundle under fixed string keys, which toBundle and
 * fromBundle must keep identical.
 */
package com.pribevel.dialogs

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The alert's arguments, as Navigation's Safe Args generates them.
 */
data class AlertDialogFragmentArgs(
    val title: String? = null,
    val message: String? = null,
    val positiveText: String? = null,
    val negativeText: String? = null,
    val drawableRes: Int = 0,
    val callbackId: Int = 0,
    val isCancelable: Boolean = true,
) : NavArgs {
    /**
     * Null strings are stored as null values and read back as null.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putString("title", title)
        putString("message", message)
        putString("positiveText", positiveText)
        putString("negativeText", negativeText)
        putInt("drawableRes", drawableRes)
        putInt("callbackId", callbackId)
        putBoolean("isCancelable", isCancelable)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AlertDialogFragmentArgs {
            // The class loader is set before reading so the Bundle unparcels with the app's
            // loader.
            bundle.classLoader = AlertDialogFragmentArgs::class.java.classLoader
            // Each fallback equals the constructor default, so an empty Bundle yields the same
            // value as AlertDialogFragmentArgs(): nulls, 0, 0 and true.
            return AlertDialogFragmentArgs(
                title = bundle.getString("title"),
                message = bundle.getString("message"),
                positiveText = bundle.getString("positiveText"),
                negativeText = bundle.getString("negativeText"),
                drawableRes = bundle.getInt("drawableRes", 0),
                callbackId = bundle.getInt("callbackId", 0),
                isCancelable = bundle.getBoolean("isCancelable", true),
            )
        }
    }
}
