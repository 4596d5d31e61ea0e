/*
 * Shows a reusable alert dialog whose title, message, button labels, title icon and cancelability
 * all come from navigation arguments. Each button plays a click sound, sends a fragment result
 * carrying the caller's callbackId, then dismisses. onDismiss always sends a third result
 * afterwards. As a result, one tap yields two results, first the button key and then the dismiss
 * key. Listeners must distinguish them by key and callbackId.
 */
package com.pribevel.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import com.pribevel.databinding.AlertDialogBinding
import com.pribevel.dataClasses.callbacks.AlertDialogCallback
import com.pribevel.datasync.SoundManager
import com.pribevel.fourpicturesquiz.R
import com.pribevel.utils.extensions.sendFragmentResult
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
open class AlertDialogFragment : BaseDialogFragment<AlertDialogBinding>() {
    @Inject
    lateinit var soundManager: SoundManager
    private val args: AlertDialogFragmentArgs by navArgs()
    override fun getThemeResId(): Int = R.style.BaseDialogTheme
    override fun hasTitleBar(): Boolean = true
    /**
     * When this is true, back press or an outside tap closes the dialog without any button result;
     * only the dismiss result is sent.
     */
    override fun isDialogCancelable(): Boolean {
        return args.isCancelable
    }

    override fun onRestoreState(bundle: Bundle?) {
    }

    /**
     * Binding creator function.
     */
    override fun createBinding(): (LayoutInflater, ViewGroup, Boolean) -> AlertDialogBinding {
        return AlertDialogBinding::inflate
    }

    override fun onPreInit() {
    }
    /**
     * Defines the size for this dialog.
     *
     * @return A Pair of (width, height).
     */
    override fun getDialogSize(): Pair<Int, Int> {
        return Pair(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Sets up UI components and initializes views.
     */
    override fun setupViews() {
        binding.apply {
            // A null or empty value hides the view. For example, leaving negativeText empty gives
            // a one-button dialog.
            tvTitle.bindTextOrHide(args.title)
            tvMessage.bindTextOrHide(args.message)
            tvPositive.bindTextOrHide(args.positiveText)
            tvNegative.bindTextOrHide(args.negativeText)
            // The drawable goes at the end of the title. A drawableRes of 0 shows no icon.
            tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                args.drawableRes,
                0
            )
            tvPositive.setOnClickListener {
                soundManager.playSound("click")
                // These key strings must match the ones the receiving fragment listens on.
                sendFragmentResult(AlertDialogCallback(args.callbackId), "alertDialogPositiveResult")
                dismiss()
            }
            tvNegative.setOnClickListener {
                soundManager.playSound("click")
                sendFragmentResult(AlertDialogCallback(args.callbackId), "alertDialogNegativeResult")
                dismiss()
            }
        }
    }

    override fun subscribeToViewModel() {
        // Placeholder for ViewModel observations
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs after every dismissal, whether from a button, a cancel or the timeout, so
        // callers can rely on it for cleanup.
        sendFragmentResult(AlertDialogCallback(args.callbackId), "alertDialogDismissResult")
    }

    /**
     * Sets a {@link TextView} text to {@param value} if is not an empty and {@code View.VISIBLE},
     * otherwise sets {@code View.GONE}
     *
     * @param value   Text to set
     */
    private fun TextView.bindTextOrHide(value: String?) {
        if (value.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            text = value
        }
    }
}
