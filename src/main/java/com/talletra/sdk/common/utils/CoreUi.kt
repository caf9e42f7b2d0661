/*
 * UI helpers of the channel core: UI-thread dispatch, the SDK language and the notice dialog.
 */
package com.talletra.sdk.common.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.res.Configuration
import android.content.res.Resources
import com.talletra.sdk.common.define.LanguageEnum
import com.talletra.sdk.common.event.LoginCore
import java.util.Locale

fun mainThreadDispatch(activity: Activity?, block: () -> Unit) {
    activity?.runOnUiThread(block)
}

/** Applies the SDK language to the current activity; SYSTEM follows the device. */
fun languageSelect(language: LanguageEnum) {
    val locale = when (language) {
        LanguageEnum.CHINESE -> Locale.SIMPLIFIED_CHINESE
        LanguageEnum.TRADITIONAL_CHINESE -> Locale.TRADITIONAL_CHINESE
        LanguageEnum.JAPANESE -> Locale.JAPAN
        LanguageEnum.ENGLISH -> Locale.ENGLISH
        LanguageEnum.SYSTEM -> Resources.getSystem().configuration.locales[0]
    }
    LoginCore.instance.currentActivity()?.setLanguage(locale)
}

@Suppress("DEPRECATION")
fun Activity.setLanguage(locale: Locale) {
    val config = Configuration(resources.configuration)
    config.setLocale(locale)
    resources.updateConfiguration(config, resources.displayMetrics)
}

/** A modal notice on the current activity; onConfirm runs when it is confirmed. Any thread. */
fun hintDialog(content: String, onConfirm: () -> Unit) {
    val activity = LoginCore.instance.currentActivity() ?: return
    activity.runOnUiThread {
        if (activity.isFinishing) return@runOnUiThread
        AlertDialog.Builder(activity)
            .setMessage(content)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                onConfirm()
            }
            .show()
    }
}

/** Prefs key of the session saved for a login type. */
fun String.buildPrefsKey(): String = "LY_SESSION_$this"
