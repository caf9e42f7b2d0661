/*
 * Presents the account-and-password login dialog, prefilled with the last remembered user name,
 * plus a row of icons for whichever alternative sign-in types are enabled. initView wires
 * everything in one pass: it initialises every provider manager that exists, sets localised
 * labels, attaches watchers that keep the enter button enabled only while both fields hold
 * non-blank text, and hooks navigation to the register, forgotten-password and transfer dialogs.
 * loginTypeCount is computed before any icon is added because addLoginTypeIcon reads it to choose
 * icon spacing, and the same count picks the dialog height. Submitting trims the inputs, starts
 * accountLoginTask on a main-thread coroutine and dismisses the dialog without waiting for the
 * result.
 */
package com.obrelin.login.business.ui

import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseDialog
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.AbsLoginDialog
import com.obrelin.login.business.abs.onClose
import com.obrelin.login.business.abs.onGuestLogin
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.click
import com.obrelin.provider.common.isEnableTransfer
import com.obrelin.provider.common.isHaveHistoryRecord

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Built only through the companion show, which attaches any arguments and shows it on the current
 * activity's fragment manager.
 */
class LoginAccountDialog : AbsLoginDialog() {

    /**
     * Outer container whose height initView sets according to whether any provider icons exist.
     */
    private var dialogContainer: RelativeLayout? = null
    /**
     * Row that receives the provider icons; it is cleared before they are added, so a second
     * initView does not duplicate them.
     */
    private var loginTypeContainer: LinearLayout? = null
    /**
     * Assigned at the start of initView; because it is lateinit, reading it before then throws.
     */
    private lateinit var username: String
    private var isHistoryToLogin: Boolean = false
    /**
     * Number of enabled alternative sign-in types, set by countLoginTypes. addLoginTypeIcon reads
     * it for spacing, so it must be assigned before the first icon is added.
     */
    private var loginTypeCount: Int = 0

    /**
     * Layout inflated for this dialog; every id looked up in initView comes from it.
     */
    override fun getLayout(): Int {
        return R.layout.login_email_fisrt_activity_sdk
    }

    override fun initView(view: View) {

        // Each manager is optional and a null one is skipped; all of them are initialised before
        // any provider icon exists, since icons are built later in this method.
        ProviderConstant.phoneLoginManager?.init()
        ProviderConstant.xLoginManager?.init()
        ProviderConstant.lineLoginManager?.init()
        ProviderConstant.googleLoginManager?.init()
        ProviderConstant.fbLoginManager?.init()
        ProviderConstant.gpLoginManager?.init()
        ProviderConstant.wxLoginManager?.init()

        // The remembered name is used below to prefill the account field when it is not blank.
        username = AppPrefsUtils.getString("HISTORY_USER_NAME").toString()
        isHistoryToLogin = AppPrefsUtils.getBoolean("IS_HISTORY_TO_LOGIN")


        // Only the container and the provider row are kept as fields, because
        // countLoginTypes-driven sizing and addLoginTypeIcon need them after these local lookups.
        dialogContainer = view.findViewById(R.id.ilong_dialog_container)
        val back = view.findViewById<ImageView>(R.id.back)
        val iv_close = view.findViewById<ImageView>(R.id.iv_close)
        val iv_login_check_logo = view.findViewById<ImageView>(R.id.iv_login_check_logo)
        val ds_login_account_input_pwd_et =
            view.findViewById<EditText>(R.id.ds_login_account_input_pwd_et)
        val ds_login_account_tv =
            view.findViewById<AppCompatTextView>(R.id.ds_login_account_tv)
        val ds_login_account_input_account_et = view.findViewById<EditText>(
            R.id.ds_login_account_input_account_et
        )
        val ds_login_account_forget_tv = view.findViewById<TextView>(
            R.id.ds_login_account_forget_tv
        )
        val ds_login_account_register_tv = view.findViewById<TextView>(
            R.id.ds_login_account_register_tv
        ).apply {
            // Registration replaces this dialog: the register dialog opens with isRoot set to
            // true, then this one closes.
            click {
                RegisterDialog.show(
                    bundleOf(
                        "isRoot" to true
                    )
                )
                this@LoginAccountDialog.dismiss()
            }
        }
        val ds_login_account_pwd_state_iv = view.findViewById<ImageView>(
            R.id.ds_login_account_pwd_state_iv
        )
        loginTypeContainer = view.findViewById(R.id.ll_login_type)
        val ll_other_login_parent = view.findViewById<LinearLayout>(
            R.id.ll_other_login_parent
        )

        // Each label is resolved by FormatUtils from a string key, with a resource id passed
        // alongside it.
        ds_login_account_input_pwd_et.hint =
            FormatUtils.formatShowString(
                "SDK_CHANGEPWD_WRITEPWD",
                R.string.ds_sdk_input_pwd
            )
        ds_login_account_tv.text =
            FormatUtils.formatShowString(
                "SDK_GLOBLE_ENTER_THE_GAME",
                R.string.ds_sdk_enter_game_text
            )
        ds_login_account_input_account_et.hint =
            FormatUtils.formatShowString(
                "SDK_LOGIN_USERNAMEANDPHONE",
                R.string.login_with_account
            )
        ds_login_account_forget_tv.text =
            FormatUtils.formatShowString(
                "SDK_LOGIN_FORGETPWD",
                R.string.forget_password_title
            )
        // The logo comes from a theme attribute, and the Chinese or English variant is chosen by
        // the current language.
        iv_login_check_logo.setImageResource(
            FormatUtils.getAttrId(
                activity!!,
                if (LanguageUtils.isZH()) R.attr.ds_sdk_logo else R.attr.ds_sdk_logo_en
            )
        )
        ds_login_account_register_tv.text = FormatUtils.formatShowString(
            "SDK_GLOBLE_REGISTERNOW", R.string.login_button_register
        )
        // Prefilling happens before the text watchers below are attached, so it does not itself
        // change the enter button's enabled state; the cursor is placed after the name.
        if (username.isNotBlank()) {
            ds_login_account_input_account_et.setText(username)
            ds_login_account_input_account_et.setSelection(username.length)
        }

        // Back is shown only when there is account history to return to.
        if (isHaveHistoryRecord()) {
            back.visibility = View.VISIBLE
        } else {
            back.visibility = View.GONE
        }
        back.click {
            // Leaving through back drops the account history when one exists, the same as onBack.
            if (isHaveHistoryRecord()) {
                AccountHistory.clear()
            }
            this.dismiss()
        }

        // Close goes through the base class's onClose rather than a plain dismiss.
        iv_close.click {
            onClose()
        }
        // the login button is enabled only while every input is filled in
        arrayOf<View>(ds_login_account_input_account_et, ds_login_account_input_pwd_et).apply {

            // Only the two EditTexts are in the array, so each gets a TextWatcher; every re-check
            // walks the whole array, not just the field that changed.
            forEach { item ->
                when (item) {
                    is EditText -> {
        
                        item.addTextChangedListener(
                            object : TextWatcher {
                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
        
                                }
        
                                override fun onTextChanged(
                                    s: CharSequence,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
        
                                    // Recomputes from all fields: for example, account "abc" with
                                    // password "   " gives [true, false], any { !it } is true, so
                                    // the button is disabled; two non-blank values enable it.
                                    this@apply.run {
                                        val list = arrayListOf<Boolean>()
                                        forEach {
                                            when (it) {
                                                is EditText -> {
                                                    list.add(
                                                        it.text.trim().toString()
                                                            .trim().isNotBlank()
                                                    )
                                                }
        
                                                is CheckBox -> {
                                                    list.add(it.isChecked)
                                                }
        
                                                else -> {}
                                            }
                                        }
        
                                        // An empty list would mean there are no inputs to check,
                                        // in which case the button is left enabled.
                                        if (list.isNotEmpty()) {
                                            list.any {
                                                !it
                                            }.let {
                                                ds_login_account_tv.isEnabled = !it
                                            }
                                        } else {
                                            ds_login_account_tv.isEnabled = true
                                        }
        
                                        list.clear()
                                    }
        
                                }
        
                                override fun afterTextChanged(s: Editable?) {
        
                                }
        
                            }
                        )
    
                    }
    
    
                    is CheckBox -> {
                        item.setOnCheckedChangeListener { _, _ ->
                            this@apply.run {
                                val list = arrayListOf<Boolean>()
                                forEach {
                                    when (it) {
                                        is EditText -> {
                                            list.add(
                                                it.text.trim().toString()
                                                    .trim().isNotBlank()
                                            )
                                        }

                                        is CheckBox -> {
                                            list.add(it.isChecked)
                                        }

                                        else -> {}
                                    }
                                }

                                if (list.isNotEmpty()) {
                                    list.any {
                                        !it
                                    }.let {
                                        ds_login_account_tv.isEnabled = !it
                                    }
                                } else {
                                    ds_login_account_tv.isEnabled = true
                                }

                                list.clear()
                            }
                        }
    
                    }
    
    
                    else -> {}
                }
            }

        }
        // Selected shows the password as plain text and unselected masks it; afterwards the cursor
        // is moved back to the end of the text.
        ds_login_account_pwd_state_iv.click {
            ds_login_account_pwd_state_iv.isSelected = !ds_login_account_pwd_state_iv.isSelected
            ds_login_account_input_pwd_et.transformationMethod =
                if (ds_login_account_pwd_state_iv.isSelected) {
                    HideReturnsTransformationMethod.getInstance()
                } else {
                    PasswordTransformationMethod.getInstance()
                }
            ds_login_account_input_pwd_et.setSelection(ds_login_account_input_pwd_et.text.length)
        }
        // Forgot-password also replaces this dialog instead of stacking on it.
        ds_login_account_forget_tv.click {
            ForgetPasswordDialog.show()
            dismiss()
        }
        // Both inputs are trimmed before login. The dialog closes at once while the login runs in
        // a main-thread coroutine, so nothing in this dialog observes the outcome.
        ds_login_account_tv.click {
            val account = ds_login_account_input_account_et.text.toString().trim()
            val password = ds_login_account_input_pwd_et.text.toString().trim()
            MainScope().launch {
                accountLoginTask(account, password)
            }
            dismiss()
        }
        // Counted first, because addLoginTypeIcon reads loginTypeCount to choose margins for every
        // icon added below.
        loginTypeCount = countLoginTypes()

        //登录方式
        loginTypeContainer?.removeAllViews()

        //访客登录
        if (isGuestEnabled()) {
            // Icons are added in this order, from guest first to transfer last; the codes 4 to 11
            // are the ones addLoginTypeIcon switches on.
            addLoginTypeIcon(4)
        }
        
        //google登录
        if (isGoogleEnabled()) {
            addLoginTypeIcon(5)
        }
        
        //fb登录
        if (isFbEnabled()) {
            addLoginTypeIcon(6)
        }
        
        //x登录
        if (isXEnabled()) {
            addLoginTypeIcon(7)
        }
        
        //line登录
        if (isLineEnabled()) {
            addLoginTypeIcon(8)
        }
        
        //gp登录
        if (isGpEnabled()) {
            addLoginTypeIcon(9)
        }
        
        //wx登录
        if (isWxEnabled()) {
            addLoginTypeIcon(10)
        }
        
        //游戏账号迁移
        if (isEnableTransfer()) {
            addLoginTypeIcon(11)
        }
        // With at least one provider, the row is shown and the container height becomes ds_dp_333;
        // otherwise the row is hidden and the height becomes ds_dp_260. When no resources are
        // reachable, the height is left as laid out.
        if (loginTypeCount > 0) {
            ll_other_login_parent?.visibility = View.VISIBLE
            getDimenPixel(R.dimen.ds_dp_333)?.let {
                (dialogContainer?.layoutParams as FrameLayout.LayoutParams).height = it
            }
        } else {
            ll_other_login_parent?.visibility = View.GONE
            getDimenPixel(R.dimen.ds_dp_260)?.let {
                (dialogContainer?.layoutParams as FrameLayout.LayoutParams).height = it
            }
        }

    }

    /**
     * System back behaves like the back arrow: history is cleared when present, then the dialog
     * closes.
     */
    override fun onBack() {
        if (isHaveHistoryRecord()) {
            AccountHistory.clear()
        }

        this.dismiss()
    }

    /**
     * Uses the same predicates as the icon calls in initView, so the count equals the number of
     * icons added; the order of checks does not matter here.
     */
    private fun countLoginTypes(): Int {
        var loginTypeCount = 0
        if (isGuestEnabled()) loginTypeCount++
        if (isXEnabled()) loginTypeCount++
        if (isLineEnabled()) loginTypeCount++
        if (isGoogleEnabled()) loginTypeCount++
        if (isFbEnabled()) loginTypeCount++
        if (isGpEnabled()) loginTypeCount++
        if (isWxEnabled()) loginTypeCount++
        if (isEnableTransfer()) loginTypeCount++
        return loginTypeCount
    }

    /**
     * Falls back to the globally held activity when this dialog has none, and returns null when
     * neither exists, which callers treat as "leave unchanged".
     */
    private fun getDimenPixel(id: Int): Int? {
        return (activity ?: BaseConstance.activity)?.resources?.getDimensionPixelSize(id)
    }

    /**
     * Builds one ImageView for a type code and appends it to the provider row; a code not listed
     * below gets a view with no image and no click action.
     */
    private fun addLoginTypeIcon(type: Int) {
        val frameParams: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                weight = 1f
            }
        val imageParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        val frameLayout = FrameLayout(activity).apply {
            this.layoutParams = frameParams
        }

        // FIT_CENTER keeps the icon's aspect ratio inside its wrap-content bounds.
        val imageView = ImageView(activity)
        imageView.layoutParams = imageParams
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        //处理间距

        when (loginTypeCount) {
            // Fewer icons get wider margins: 2 icons use ds_dp_40 per side, 3 use ds_dp_32, 4 use
            // ds_dp_24 and 5 use ds_dp_16, while 1, or 6 and more, fall back to ds_dp_8.
            2 -> {
                getDimenPixel(R.dimen.ds_dp_40)?.let {
                    imageParams.marginStart = it
                    imageParams.marginEnd = it
                }
            }

            3 -> {
                getDimenPixel(R.dimen.ds_dp_32)?.let {
                    imageParams.marginStart = it
                    imageParams.marginEnd = it
                }
            }

            4 -> {
                getDimenPixel(R.dimen.ds_dp_24)?.let {
                    imageParams.marginStart = it
                    imageParams.marginEnd = it
                }
            }

            5 -> {
                getDimenPixel(R.dimen.ds_dp_16)?.let {
                    imageParams.marginStart = it
                    imageParams.marginEnd = it
                }
            }

            else -> {
                getDimenPixel(R.dimen.ds_dp_8)?.let {
                    imageParams.marginStart = it
                    imageParams.marginEnd = it
                }
            }
        }
        // Guest and transfer close this dialog before acting; the third-party providers call their
        // manager's login and leave the dialog open.
        when (type) {
            // guest
            4 -> {
                imageView.setImageResource(
                    FormatUtils.getAttrId(
                        activity!!,
                        R.attr.ds_sdk_login_type_guest
                    )
                )
                // Dismissal comes before onGuestLogin, so the guest flow starts with this dialog
                // already gone.
                imageView.click {
                    dismiss()
                    onGuestLogin()

                }
            }

            // google
            5 -> {
                imageView.setImageResource(
                    FormatUtils.getAttrId(
                        activity!!,
                        R.attr.ds_sdk_login_type_google
                    )
                )
                imageView.click {
                    // When no Google manager is configured, the tap does nothing; the other
                    // providers below behave the same way.
                    ProviderConstant.googleLoginManager?.login()
                }
            }

            // fb
            6 -> {
                imageView.setImageResource(
                    FormatUtils.getAttrId(
                        activity!!,
                        R.attr.ds_sdk_login_type_fb
                    )
                )
                imageView.click {
                    ProviderConstant.fbLoginManager?.login()
                }
            }

            // x
            7 -> {
                imageView.setImageResource(
                    FormatUtils.getAttrId(
                        activity!!,
                        R.attr.ds_sdk_login_type_x
                    )
                )
                imageView.click {
                    ProviderConstant.xLoginManager?.login()
                }
            }

            // line
            8 -> {
                imageView.setImageResource(
                    FormatUtils.getAttrId(
                        activity!!,
                        R.attr.ds_sdk_login_type_line
                    )
                )
                imageView.click {
                    ProviderConstant.lineLoginManager?.login()
                }
            }

            // gp
            9 -> {
                imageView.setImageResource(
                    FormatUtils.getAttrId(
                        activity!!,
                        R.attr.ds_sdk_login_type_gp
                    )
                )
                imageView.click {
                    ProviderConstant.gpLoginManager?.login()
                }
            }

            // wx
            10 -> {
                imageView.setImageResource(
                    FormatUtils.getAttrId(
                        activity!!,
                        R.attr.ds_sdk_login_type_wx
                    )
                )
                imageView.click {
                    ProviderConstant.wxLoginManager?.login()
                }
            }

            // game account transfer
            11 -> {
                imageView.setImageResource(
                    FormatUtils.getAttrId(
                        activity!!,
                        R.attr.ds_sdk_login_type_transfer
                    )
                )
                imageView.click {
                    // Transfer closes this dialog and opens the transfer dialog in its place.
                    dismiss()
                    LoginTransferDialog.show()
                }
            }
        }
        // Only the image view is added to the row, so its wrap-content params with the chosen
        // margins determine the spacing.
        loginTypeContainer?.addView(imageView)
    }


    companion object {

        /**
         * Without a current activity, nothing is shown and no error is raised.
         */
        fun show(bundle: Bundle? = null) {
            val activity = BaseConstance.activity ?: return
            val dialog: BaseDialog = LoginAccountDialog()
            // Arguments are attached before show, so they are in place when the dialog is created.
            dialog.arguments = bundle
            dialog.show(activity.fragmentManager, LoginAccountDialog::class.java.name)
        }
    }


}
