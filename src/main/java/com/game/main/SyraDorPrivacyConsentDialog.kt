/*
 * The game's privacy consent: a modal dialog built from the platform's PermissionParam (title,
 * permission explanations, the text around the agreement links, agree and refuse), and the stored
 * consent per policy version that SyraDorAIHelp also reads. Kotlin, because PermissionParam keeps
 * its fields internal to this module.
 */
package com.game.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obrelin.permission.core.PermissionCallBack
import com.obrelin.permission.model.PermissionParam
import com.obrelin.provider.common.ProviderConstant
import java.util.function.Consumer

object SyraDorPrivacyConsentDialog {

    /**
     * Tags for the two agreement links, mapped by getAgreementUrl.
     */
    const val USER_AGREEMENT = "user_agreement"
    const val PRIVACY_POLICY = "privacy_policy"

    private const val PREFS = "__privacy__"
    private const val AGREE = "__privacy_agree__"
    private const val VERSION = "__privacy_policy_version__"

    /**
     * Preferences files are per app, so the application context gives the same store from
     * whichever activity calls.
     */
    private fun prefs(activity: Activity) =
        activity.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun hasCurrentConsent(activity: Activity, policyVersion: String): Boolean {
        val prefs = prefs(activity)
        // Both checks must pass. If consent was saved for version "2" and the caller asks about
        // "3", the result is false, so a new policy version needs fresh consent.
        return prefs.getInt(AGREE, 0) == 1 && prefs.getString(VERSION, "") == policyVersion
    }

    @JvmStatic
    fun saveConsent(activity: Activity, policyVersion: String) {
        // apply writes to disk in the background, but hasCurrentConsent sees the new values at
        // once through the in-memory preferences. show never calls this; storing consent is left
        // to its caller.
        prefs(activity).edit().putInt(AGREE, 1).putString(VERSION, policyVersion).apply()
    }

    @JvmStatic
    fun getAgreementUrl(name: String?): String = when (name) {
        USER_AGREEMENT -> ProviderConstant.USER_AGREEMENT_EN
        PRIVACY_POLICY -> ProviderConstant.USER_AGREEMENT_PRIVATE
        else -> ""
    }

    @JvmStatic
    fun show(activity: Activity, callback: PermissionCallBack, paramFiller: Consumer<PermissionParam.Builder>) {
        val builder = PermissionParam.Builder()
        // The filler must complete before build, since the dialog reads only the built param.
        paramFiller.accept(builder)
        val param = builder.build()
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // 20 dp in pixels: at density 2.0, pad is 40, so the sides get 40 px, the top 20 px
            // and the bottom 0.
            val pad = (20 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, 0)
        }
        param.permissionList.forEach { item ->
            content.addView(TextView(activity).apply {
                // A missing title or content becomes empty, giving for example ": text".
                text = "${item.title ?: ""}: ${item.content ?: ""}"
                item.contentColor?.let { setTextColor(Color.parseColor(it)) }
            })
        }
        val links = SpannableStringBuilder(param.beforeAgreementText ?: "")
        // With before text "Read ", agreements "A" and "B", and after text " now", the result is
        // "Read A B now", with A and B clickable.
        param.agreementList.forEachIndexed { index, item ->
            if (index > 0) links.append(" ")
            // start is taken before the append, so the span covers exactly this item's text.
            // EXCLUSIVE_EXCLUSIVE keeps the separating space and the text appended later
            // unclickable.
            val start = links.length
            links.append(item.content ?: "")
            links.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = callback.agreementClick(item.tag ?: "")
            }, start, links.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        links.append(param.afterAgreementText ?: "")
        content.addView(TextView(activity).apply {
            id = com.cipaishe.syrador.R.id.privacy_agreements
            text = links
            // Without LinkMovementMethod the ClickableSpans receive no taps.
            movementMethod = LinkMovementMethod.getInstance()
            param.agreementTextColor?.let { setTextColor(Color.parseColor(it)) }
        })
        // Not cancelable, so Back and outside taps leave it open. Only the two buttons close it,
        // calling succeed or fail.
        AlertDialog.Builder(activity)
            .setTitle(param.title)
            .setView(content)
            .setCancelable(false)
            .setPositiveButton(param.agreeText) { _, _ -> callback.succeed() }
            .setNegativeButton(param.refusedText) { _, _ -> callback.fail() }
            .show()
    }
}
