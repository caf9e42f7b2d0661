/*
 * Tells a minor at login that play time is limited.
 */
package com.talletra.sdk.common.ui

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talletra.sdk.common.R

/**
 * Unlike AgeCheckDialog, this dialog keeps the default cancelable setting, so back can also close
 * it.
 */
@Suppress("DEPRECATION")
class AddictionDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_addiction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The only action closes the dialog. dismissAllowingStateLoss avoids a failure if it is
        // tapped after the activity has saved its state.
        view.findViewById<View>(R.id.btn_addiction_confirm).setOnClickListener { dismissAllowingStateLoss() }
    }
}
