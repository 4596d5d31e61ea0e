package com.pribevel.activities

import androidx.fragment.app.FragmentActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * The launcher: the host of the dialogs and the target of the daily notification.
 */
@AndroidEntryPoint
class MainActivity : FragmentActivity()
