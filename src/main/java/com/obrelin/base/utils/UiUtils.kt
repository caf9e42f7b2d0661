/*
 * Keeps one shared loading dialog, reused while BaseConstance.activity stays the same instance and
 * replaced when it changes.
 */
package com.obrelin.base.utils

import android.app.Activity
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.ui.LyProgressDialog

/**
 * UI 工具类。
 */
object UiUtils {

    private var cached: LyProgressDialog? = null
    private var owner: Activity? = null

    /**
     * 返回全局共享的 [LyProgressDialog]。
     *
     * - **同一持有者连续调用返回同一实例**。
     * - **持有者 Activity 切换**时自动 dismiss 旧 Dialog 并新建。
     */
    @get:JvmName("dialog")
    val dialog: LyProgressDialog get() = getDialog()

    fun getDialog(): LyProgressDialog {
        // Throws IllegalStateException when no activity is set.
        val activity = BaseConstance.activity
            ?: error("SDK 尚未初始化：BaseConstance.activity 为空")
        cached?.let { dialog ->
            if (owner === activity) return dialog
            // Failures while dismissing the old dialog are swallowed, so a new one is still
            // created.
            runCatching { dialog.dismiss() }
        }
        return LoadingDialogHelper.createDialog(activity).also {
            cached = it
            owner = activity
        }
    }
}
