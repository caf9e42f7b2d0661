/*
 * One loading dialog for the channel core. Both calls may come from any thread; stop is a no-op
 * when nothing is shown.
 */
package com.talletra.sdk.common.widget

import android.app.Activity
import android.app.ProgressDialog
import android.os.Handler
import android.os.Looper

@Suppress("DEPRECATION")
object LoadingDialogHelper {

    private val main = Handler(Looper.getMainLooper())
    private var dialog: ProgressDialog? = null

    fun startProgressDialog(activity: Activity?) {
        activity ?: return
        main.post {
            if (dialog?.isShowing == true || activity.isFinishing) return@post
            dialog = ProgressDialog(activity).apply {
                setCancelable(false)
                show()
            }
        }
    }

    fun stopProgressDialog() {
        main.post {
            runCatching { dialog?.dismiss() }
            dialog = null
        }
    }
}
