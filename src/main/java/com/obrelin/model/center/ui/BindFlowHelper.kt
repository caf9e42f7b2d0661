/*
 * The four contact flows of the security settings: change or bind the phone, change or bind the
 * e-mail. onFinish opens the flow's dialog; when it succeeds the main screen is marked for a
 * refresh (CenterState) and the block runs.
 */
package com.obrelin.model.center.ui

import com.obrelin.model.center.network.CenterState

abstract class BindFlowHelper {

    fun onFinish(block: () -> Unit) {
        open {
            CenterState.setPending(true)
            block()
        }
    }

    protected abstract fun open(done: () -> Unit)
}

/** Phone bound: verify the old number, then bind the new one. */
class PhoneChangeHelper private constructor() : BindFlowHelper() {
    override fun open(done: () -> Unit) {
        ChangeMobileDialog.showDialog().setListener(done)
    }

    companion object {
        fun instance() = PhoneChangeHelper()
    }
}

/** No phone bound: bind one. */
class PhoneBindHelper private constructor() : BindFlowHelper() {
    override fun open(done: () -> Unit) {
        BindMobileDialog.newInstance().setListener(done)
    }

    companion object {
        fun instance() = PhoneBindHelper()
    }
}

/** E-mail bound: verify the old address, then bind the new one. */
class MailChangeHelper private constructor() : BindFlowHelper() {
    override fun open(done: () -> Unit) {
        ChangeMailDialog.showDialog().setListener(done)
    }

    companion object {
        fun instance() = MailChangeHelper()
    }
}

/** No e-mail bound: bind one. */
class MailBindHelper private constructor() : BindFlowHelper() {
    override fun open(done: () -> Unit) {
        BindMailDialog.show().setSuccessListener(done)
    }

    companion object {
        fun instance() = MailBindHelper()
    }
}
