package com.obrelin.base.utils

import android.app.Activity
import com.obrelin.base.ui.LyProgressDialog

/** Builds the shared loading dialog for an activity. */
object LoadingDialogHelper {
    fun createDialog(activity: Activity): LyProgressDialog = LyProgressDialog(activity)
}
