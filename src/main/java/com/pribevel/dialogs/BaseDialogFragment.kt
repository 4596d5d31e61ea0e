/*
 * Base for view-binding dialogs: subclasses answer the hooks and do not override the lifecycle
 * callbacks themselves. The binding exists only between onCreateView and onDestroyView.
 */
package com.pribevel.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

/**
 * Drives the hooks its dialogs override: style and cancelability on create, the view from
 * createBinding(), setupViews() then subscribeToViewModel() once the view exists, and the window
 * sized from getDialogSize() on start.
 */
abstract class BaseDialogFragment<B : ViewBinding> : DialogFragment() {
    private var _binding: B? = null
    /**
     * Reading binding before onCreateView or after onDestroyView throws NullPointerException from
     * the !!.
     */
    protected val binding: B get() = _binding!!

    abstract fun getThemeResId(): Int
    abstract fun hasTitleBar(): Boolean
    abstract fun isDialogCancelable(): Boolean
    abstract fun onRestoreState(savedInstanceState: Bundle?)
    abstract fun onPreInit()
    abstract fun createBinding(): (LayoutInflater, ViewGroup, Boolean) -> B
    abstract fun getDialogSize(): Pair<Int, Int>
    abstract fun setupViews()
    abstract fun subscribeToViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(if (hasTitleBar()) STYLE_NORMAL else STYLE_NO_TITLE, getThemeResId())
        isCancelable = isDialogCancelable()
        // savedInstanceState is null on a first creation and non-null after recreation.
        onRestoreState(savedInstanceState)
        onPreInit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A dialog's view has no container; the bindings' inflate takes a null parent.
        @Suppress("UNCHECKED_CAST")
        val inflate = createBinding() as (LayoutInflater, ViewGroup?, Boolean) -> B
        return inflate(inflater, container, false).also { _binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        subscribeToViewModel()
    }

    override fun onStart() {
        super.onStart()
        val (width, height) = getDialogSize()
        // Applied after super.onStart, which shows the dialog, so these sizes land on the shown
        // window.
        dialog?.window?.setLayout(width, height)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the views be collected while the fragment itself lives on,
        // e.g. on the back stack.
        _binding = null
    }
}

abstract class BaseLoadingDialogFragment<B : ViewBinding> : BaseDialogFragment<B>()

abstract class BaseWheelDialogFragment<B : ViewBinding> : BaseDialogFragment<B>()
