/*
 * Builds the forgot-password dialog, where the player chooses to recover an account by phone, by
 * email or by security question, with an optional customer-service entry. initView reads the
 * server config in BaseConstance.respModel to pick the starting mode and to decide which option
 * labels are created, then calls updateContent. A label click sets currentMode and runs
 * updateContent again. updateContent puts the matching child fragment in the frame, sets the app
 * bar title, and rebuilds a bottom row holding the other modes' labels with dividers between them.
 * The companion opens and closes the dialog through the activity's fragment manager under one
 * shared tag.
 */
package com.obrelin.login.business.ui

import android.app.DialogFragment
import android.app.FragmentTransaction
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.FormatUtils.formatShowString
import com.obrelin.base.utils.FormatUtils.getAttrDrawable
import com.obrelin.base.utils.FormatUtils.getColor
import com.obrelin.base.widget.LyNewAppBar
import com.obrelin.login.R
import com.obrelin.login.business.abs.AbsLoginDialog
import com.obrelin.login.business.abs.onClose
import com.obrelin.provider.common.click
import com.obrelin.provider.common.isPhoneConfig

/**
 * 忘记密码首页
 */
class ForgetPwdMainDialog : AbsLoginDialog() {
    companion object {
        /**
         * Does nothing when no activity is stored. The tag used here is the one dismissDialog
         * looks up.
         */
        fun showDialog() {
            val activity = BaseConstance.activity ?: return
            ForgetPwdMainDialog().show(activity.fragmentManager, ForgetPwdMainDialog::class.java.name)
        }

        /**
         * Looks the dialog up by the same tag that showDialog uses. If no fragment has that tag,
         * nothing happens.
         */
        fun dismissDialog() {
            val activity = BaseConstance.activity ?: return
            activity.fragmentManager.findFragmentByTag(ForgetPwdMainDialog::class.java.name)?.run {
                (this as DialogFragment).dismiss()
            }
        }
    }

    private var appBar: LyNewAppBar? = null
    private var modeContainer: LinearLayout? = null
    private var phoneView: TextView? = null
    private var emailView: TextView? = null
    private var questionView: TextView? = null
    private var serviceView: TextView? = null
    /**
     * Mode codes compared against currentMode. The starting mode is email unless initView switches
     * it to phone.
     */
    private val emailMode = 1
    private val phoneMode = 0
    private val questionMode = 2
    /**
     * The recovery mode currently shown. Only initView and the label clicks set it, and only
     * updateContent reads it.
     */
    private var currentMode = emailMode

    override fun getLayout() = R.layout.login_layout_forget_main

    override fun initView(view: View) {
        // A register type of 1 makes phone the default mode. Any other value, or a missing config,
        // keeps email.
        if (BaseConstance.respModel?.common_config?.config_register_type == 1) {
            currentMode = phoneMode
        }
        appBar = view.findViewById(R.id.lyForgetPWDMain_bar)
        modeContainer = view.findViewById(R.id.lyForgetPWDMain_type_ll)
        appBar?.run {
            setCloseClick {
                onClose()
            }

            setBackClick {
                onBack()
            }
        }

        // The phone label is always built. It is then hidden only when enable_sms_reset_password
        // is 0, so a missing config leaves it visible.
        phoneView = createTextView(formatShowString("SDK_SAFESET_SECURITYPHONE", R.string.login_button_account_safe_phone), R.attr.ds_sdk_forget_phone)
            .apply {
                visibility = View.VISIBLE
                click {
                    currentMode = phoneMode
                    updateContent()
                }

            }
        phoneView?.visibility = if (BaseConstance.respModel?.common_config?.enable_sms_reset_password == 0) View.GONE else View.VISIBLE

        emailView = createTextView(formatShowString("SDK_GLOBLE_SECURITYEMAIL", R.string.login_button_account_safe_mail), R.attr.ds_sdk_forget_mail)
            .apply {
                click {
                    currentMode = emailMode
                    updateContent()
                }
            }
        // The question and service labels are created only when their config flag is exactly 1.
        // Otherwise they stay null, and updateContent skips them.
        if (BaseConstance.respModel?.common_config?.config_enable_security_question == 1) {
            questionView = createTextView(formatShowString("SDK_FORGETPWD_SECURITYQUESTION", R.string.login_button_account_safe_question), R.attr.ds_sdk_forget_question)
                .apply {
                    click {
                        currentMode = questionMode
                        updateContent()
                    }
                }
        }

        if (BaseConstance.respModel?.common_config?.config_enable_customer_service == 1) {
            serviceView = createTextView(formatShowString("SDK_GLOBLE_CUSTOMERSERVICE", R.string.login_button_account_safe_service), R.attr.ds_sdk_forget_customer)
                .apply {
                    // The service label opens customer service instead of changing the mode, so
                    // clicking it never calls updateContent.
                    click(CustomerServiceClick.instance)
                }
        }

        // Gives the three mode labels the null-button text color and bold type, replacing the
        // button color that createTextView set. The service label keeps the default styling.
        emailView?.setTextColor(getColor(R.attr.ds_sdk_button_null_text_color))
        phoneView?.setTextColor(getColor(R.attr.ds_sdk_button_null_text_color))
        questionView?.setTextColor(getColor(R.attr.ds_sdk_button_null_text_color))
        emailView?.setTypeface(null, Typeface.BOLD)
        phoneView?.setTypeface(null, Typeface.BOLD)
        questionView?.setTypeface(null, Typeface.BOLD)
        // Draws the starting mode. It has to run after every label exists, because it adds those
        // labels to the container.
        updateContent()
    }

    /**
     * Makes a centered label with the attribute's drawable as a 14dp square icon on its left. If
     * the attribute gives no drawable, the label shows only text.
     */
    private fun createTextView(text: String, drawable: Int) = TextView(activity)
        .apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER
            compoundDrawablePadding = resources.getDimensionPixelOffset(R.dimen.ds_dp_4)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen.ds_sp_11))
            setText(text)
            setTextColor(getColor(R.attr.ds_sdk_button_color))
            getAttrDrawable(drawable)?.let {
                val imageSize = resources.getDimensionPixelOffset(R.dimen.ds_dp_14)
                it.setBounds(0, 0, imageSize, imageSize)
                setCompoundDrawables(it, null, null, null)
            }
        }

    /**
     * Returns to phone login or to account login, depending on isPhoneConfig, then closes this
     * dialog.
     */
    override fun onBack() {
        if (isPhoneConfig()) {
            PhoneLoginDialog.showDialog()
        } else {
            AccountLoginDialog.showDialog()
        }
        dismiss()
    }

    /**
     * Rebuilds the whole switch row on every call. Clearing it first matters because the same
     * label views are added again, and a view can have only one parent. Example: in email mode
     * with question and service enabled, the row becomes phone, divider, question, divider,
     * service.
     */
    private fun updateContent() {
        // Returns early when initView has not yet found the container.
        if(modeContainer == null){
            return
        }
        modeContainer?.removeAllViews()
        if (currentMode == phoneMode) {
            appBar?.setTitle(formatShowString("SDK_FORGETPWD_PHONERETRIEVE", R.string.login_forget_phone_title))
            // replace removes the previous mode's fragment from the frame, so only one recovery
            // form is ever shown.
            val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.lyForgetPWDMain_fl, ForgetPwdPhoneFragment())
            transaction.commit()

            modeContainer?.addView(emailView)
            questionView?.run {
                modeContainer?.addView(createDivider())
                modeContainer?.addView(this)
            }
            serviceView?.run {
                modeContainer?.addView(createDivider())
                modeContainer?.addView(this)
            }

        } else if (currentMode == emailMode) {
            appBar?.setTitle(formatShowString("SDK_FORGETPWD_EMAILRETRIEVE", R.string.forget_password_email))
            val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.lyForgetPWDMain_fl, ForgetPwdEmailFragment())
            transaction.commit()

            phoneView?.takeIf { it.visibility == View.VISIBLE }?.run {
                modeContainer?.addView(this)
            }

            questionView?.run {
                // A divider is added only when another label comes before it, so the row never
                // starts with a divider when the phone label is absent.
                if ((modeContainer?.childCount ?: 0) > 0) {
                    modeContainer?.addView(createDivider())
                }
                modeContainer?.addView(this)
            }
            serviceView?.run {
                if ((modeContainer?.childCount ?: 0) > 0) {
                    modeContainer?.addView(createDivider())
                }
                modeContainer?.addView(this)
            }
        } else if (currentMode == questionMode) {
            appBar?.setTitle(formatShowString("SDK_FORGETPWD_QUESTIONSRETRIEVE", R.string.login_forget_question_title))
            val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.lyForgetPWDMain_fl, ForgetPwdQuestionFragment())
            transaction.commit()
            phoneView?.takeIf { it.visibility == View.VISIBLE }?.run {
                modeContainer?.addView(this)
            }
            // Separates the phone label, if one was added, from the email label that always
            // follows in question mode.
            if ((modeContainer?.childCount ?: 0) > 0) {
                modeContainer?.addView(createDivider())
            }
            modeContainer?.addView(emailView)

            serviceView?.run {
                if ((modeContainer?.childCount ?: 0) > 0) {
                    modeContainer?.addView(createDivider())
                }
                modeContainer?.addView(this)
            }
        }
    }

    /**
     * Makes a thin vertical separator, 1dp wide and 10dp tall, with 16dp margins on both sides and
     * the theme's divider color.
     */
    private fun createDivider() = View(activity).apply {
        layoutParams = LinearLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.ds_dp_1), resources.getDimensionPixelOffset(R.dimen.ds_dp_10)).apply {
            marginStart = resources.getDimensionPixelOffset(R.dimen.ds_dp_16)
            marginEnd = resources.getDimensionPixelOffset(R.dimen.ds_dp_16)
        }
        setBackgroundColor(getColor(R.attr.ds_sdk_divider))
    }
}
