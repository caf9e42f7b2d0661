/*
 * Shows the logged-in account with a switch action that runs the logout listener.
 */
package com.talletra.sdk.common.ui

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talletra.sdk.common.R
import com.talletra.sdk.common.ex.openId

@Suppress("DEPRECATION")
class AccountDialog : DialogFragment() {

    /**
     * Kept only in this fragment instance, not in its arguments; while it is null, the switch
     * button only dismisses.
     */
    private var onLogout: (() -> Unit)? = null

    fun setOnLogout(listener: () -> Unit) {
        onLogout = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the shared openId once, when the view is created; a null id shows empty text, and
        // the text is not refreshed afterwards.
        view.findViewById<TextView>(R.id.tv_account_id).text = openId ?: ""
        view.findViewById<View>(R.id.btn_account_close).setOnClickListener { dismissAllowingStateLoss() }
        // Dismisses before running the listener, so any UI the logout opens starts with this
        // dialog already closing. dismissAllowingStateLoss lets both buttons work after the
        // activity has saved its state.
        view.findViewById<View>(R.id.btn_account_switch).setOnClickListener {
            dismissAllowingStateLoss()
            onLogout?.invoke()
        }
    }
}
