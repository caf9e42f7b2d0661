/*
 * Opens an agreement link (user agreement, privacy policy) in the browser.
 */
package com.obrelin.login.business.ui

import android.content.Intent
import android.net.Uri
import com.obrelin.base.common.BaseConstance

object AgreementPage {
    fun open(url: String, text: String) {
        val activity = BaseConstance.activity ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Intent.EXTRA_TITLE, text)
        if (intent.resolveActivity(activity.packageManager) != null) activity.startActivity(intent)
    }
}
