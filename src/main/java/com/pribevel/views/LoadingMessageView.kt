/*
 * A TextView whose setMessage only replaces its shown text with the given string.
 */
package com.pribevel.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * The loading dialog's message.
 */
class LoadingMessageView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun setMessage(message: String) {
        text = message
    }
}
