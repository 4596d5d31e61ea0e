package com.pribevel.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.pribevel.databinding.LuckyWheelDialogBinding
import com.pribevel.fourpicturesquiz.R
import com.pribevel.utils.extensions.setSafeClickListener
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * Shows a non-cancelable dialog whose button actions are delegated to LuckyWheelDialogViewModel.
 * The buttons get their listeners only once viewModel.events() emits, so taps before the first
 * event do nothing. Each emission sets the listeners again, replacing the earlier ones. The
 * negative button notifies the view model and then closes the dialog, while the positive button
 * leaves it open.
 */
@AndroidEntryPoint
class LuckyWheelDialogFragment : BaseWheelDialogFragment<LuckyWheelDialogBinding>() {
    private val viewModel: LuckyWheelDialogViewModel by viewModels()
    override fun getThemeResId(): Int {
        return R.style.BaseDialogTheme
    }

    override fun hasTitleBar(): Boolean {
        return true
    }

    override fun isDialogCancelable(): Boolean {
        return false
    }

    override fun onRestoreState(bundle: Bundle?) {
    }

    /**
     * Binding creator function.
     */
    override fun createBinding(): (LayoutInflater, ViewGroup, Boolean) -> LuckyWheelDialogBinding {
        return LuckyWheelDialogBinding::inflate
    }

    override fun onPreInit() {
    }

    override fun setupViews() {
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
     * repeatOnLifecycle restarts collection every time the view returns to RESUMED. Whether the
     * buttons are rebound then depends on the flow emitting again.
     */
    override fun subscribeToViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.events().collect {
                    bindButtons()
                }
            }
        }
    }

    /**
     * This runs once per event and overwrites the previous listeners rather than adding to them.
     */
    private fun bindButtons() {
        binding.apply {
            tvPositive.setSafeClickListener {
                viewModel.onPositiveClick()
            }
            tvNegative.setSafeClickListener {
                viewModel.onNegativeClick()
                dismiss()
            }
        }
    }
}
