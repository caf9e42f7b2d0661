package com.obrelin.base.ui

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.obrelin.base.baselibrary.R
import com.obrelin.base.common.ThemeIsolation

/**
 * The SDK's loading dialog: a spinner that blocks input. show/cancel/dismiss may be called from
 * any thread; they run on the activity's UI thread and are skipped once the activity is finishing.
 */
class LyProgressDialog(private val activity: Activity) :
    Dialog(ThemeIsolation.wrapContext(activity), R.style.LY_SDK_Progress_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ly_progress_dialog)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        activity.runOnUiThread {
            if (!activity.isFinishing && !activity.isDestroyed && !isShowing) super.show()
        }
    }

    override fun cancel() {
        activity.runOnUiThread { if (isShowing) super.cancel() }
    }

    override fun dismiss() {
        activity.runOnUiThread { if (isShowing) super.dismiss() }
    }
}
