package com.pribevel.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.pribevel.databinding.LoadingDialogBinding
import com.pribevel.repository.LoadingEvents
import com.pribevel.fourpicturesquiz.R
import com.pribevel.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A fragment for displaying a loading dialog with a text message.
 *
 * This dialog is non-cancelable and does not have a title bar.
 */
class LoadingDialogFragment : BaseLoadingDialogFragment<LoadingDialogBinding>() {

    /**
     * The class-level root coroutine scope. We control its lifecycle manually.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    override fun isDialogCancelable(): Boolean = false
    override fun onRestoreState(savedInstanceState: Bundle?) {
    }

    override fun getThemeResId(): Int = R.style.BaseDialogTheme

    override fun hasTitleBar(): Boolean = false

    override fun onPreInit() {
    }


    /**
     * Binding creator function.
     */
    override fun createBinding(): (LayoutInflater, ViewGroup, Boolean) -> LoadingDialogBinding {
        return LoadingDialogBinding::inflate
    }

    override fun subscribeToViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below RESUMED and restarts on resume, so
            // only events the flow delivers while resumed can dismiss this dialog.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                LoadingEvents.events().collect(StateCollector(this@LoadingDialogFragment))
            }
        }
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
        // The timer runs in the class scope, not the view's, so it keeps going across view
        // recreation until onDismiss cancels the scope.
        startTimeout()
        val message = getString(R.string.loading_dialog_message)
        binding.loadingMessage.setMessage(message)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Logger.logDebug("LoadingDialogFragment-> onDismiss")
        // Cancel scope here, where we know the fragment is being dismissed.
        scope.cancel()
    }

    /**
     * Starts the timeout logic.
     */
    private fun startTimeout() {
        // Once onDismiss has cancelled the scope, isActive is false and no new timer is started.
        if (scope.isActive) {
            scope.launch {
                // 30,000 ms, which is 30 seconds, before the dialog closes itself.
                delay(30_000)
                Logger.logDebug("LoadingDialogFragment-> TIME OUT")
                dismissSafely()
            }
        }
    }

    /**
     * Called when the operation times out; dismisses the dialog and logs any failure.
     */
    private fun dismissSafely() {
        // In the background the host's state is already saved, so the dismissal may be lost from
        // it. This can still throw if the fragment is detached; the error is logged and not
        // rethrown, so the timer coroutine ends quietly.
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            Logger.logError(e, "LoadingDialogFragment-> doWhenTimeout-> dismiss error: ${e.message}")
        }
    }
}
