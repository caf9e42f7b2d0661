/*
 * Opens the security settings from the main screen; the callback reloads the main screen's bind
 * text after a bind or change made there (see CenterState).
 */
package com.obrelin.model.center.ui

class SecurityHelper private constructor() {

    fun open(callback: () -> Unit) {
        SafeSettingFragment.newInstance().setListener(callback)
    }

    companion object {
        fun instance() = SecurityHelper()
    }
}
