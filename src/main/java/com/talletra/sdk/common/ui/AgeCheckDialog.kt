/*
 * Real-name check before pay: the name and ID number go to the union server; once verified the
 * held pay resumes. Cancel drops the pay.
 */
package com.talletra.sdk.common.ui

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.talletra.sdk.common.R
import com.talletra.sdk.common.event.LoginCore
import com.talletra.sdk.common.ex.appId
import com.talletra.sdk.common.ex.isVerify
import com.talletra.sdk.common.ex.session
import com.talletra.sdk.common.net.UnionHttp
import com.talletra.sdk.common.utils.Utils

@Suppress("DEPRECATION")
class AgeCheckDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back cannot close this dialog. The only ways out are cancel and a verified submit, and
        // each of them resets core.ageCheckShowing.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_age_check, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val name = view.findViewById<EditText>(R.id.et_age_check_name)
        val idNumber = view.findViewById<EditText>(R.id.et_age_check_id)
        val submit = view.findViewById<Button>(R.id.btn_age_check_submit)
        view.findViewById<Button>(R.id.btn_age_check_cancel).setOnClickListener {
            val core = LoginCore.instance
            // Clears the held pay before reporting payCancel, so a verify reply that arrives after
            // cancel finds no callback to resume.
            core.ageCheckShowing = false
            core.ageCheckCallback = null
            dismissAllowingStateLoss()
            core.forwardCallback.payCancel()
        }
        submit.setOnClickListener {
            // Disabled while the request runs, so repeated taps send no duplicate verify calls.
            // Only the failure path enables it again, because success closes the dialog.
            submit.isEnabled = false
            // A null session or appId is sent as empty text; the name and ID number are trimmed of
            // surrounding spaces.
            val fields = mapOf(
                "session" to (session ?: ""), "appId" to (appId ?: ""),
                "name" to name.text.toString().trim(), "idNumber" to idNumber.text.toString().trim()
            )
            // UnionHttp runs both callbacks on the main thread. On failure, the server's msg or
            // the network error text is toasted, but only if the fragment still has an activity.
            UnionHttp.post("union/verify", fields, { _, msg ->
                submit.isEnabled = true
                activity?.let { Utils.showToast(it, msg) }
            }) {
                // Sets the shared isVerify flag before resuming, then runs the held pay through
                // ageCheckCallback; the callback is not cleared on this path.
                isVerify = true
                val core = LoginCore.instance
                core.ageCheckShowing = false
                dismissAllowingStateLoss()
                core.ageCheckCallback?.invoke()
            }
        }
    }
}
