/*
 * Lets the player enter a UID and a transfer code to enter the game. initView looks up the
 * layout's views and sets their texts through FormatUtils. It attaches LoginInputWatcher to both
 * input fields so the enter button follows their contents, and it passes the fields, the agreement
 * checkbox and this dialog to LoginClick. The isCenter flag comes from the arguments bundle and
 * decides whether back and close reopen LoginDialog or only dismiss this dialog.
 */
package com.obrelin.login.business.ui

import android.app.DialogFragment
import android.graphics.Rect
import android.os.Bundle
import android.view.TouchDelegate
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.abs.backToLogin
import com.obrelin.login.business.common.AgreementStyler
import com.obrelin.provider.common.click

// 转移登录弹窗：输入引继码登录游戏。
class TransferLoginDialog : BaseLoginDialog() {

	/**
	 * Set only from the "isCenter" argument in initView. It is false when there are no arguments
	 * or the key is missing, and the login helpers read it through dialog.isCenter.
	 */
	var isCenter: Boolean = false
		private set
	private var container: RelativeLayout? = null

	override fun getLayout(): Int =
		R.layout.login_layout_transfer_login

	override fun initView(v: View) {

		// arguments is null when showDialog runs without a bundle, and isCenter then stays false.
		arguments?.let {
			isCenter = it.getBoolean("isCenter", false)
		}

		container = v.findViewById(R.id.ilong_dialog_container)


		val mTransferCodeEt = v.findViewById<EditText>(R.id.ds_login_account_input_pwd_et)

		val mEnterTv = v.findViewById<AppCompatTextView>(R.id.ds_login_account_tv)

		val mUidEt = v.findViewById<EditText>(R.id.ds_login_account_input_account_et)

		val mForgetTv = v.findViewById<TextView>(R.id.ds_login_account_forget_tv)

		val mBack = v.findViewById<ImageView>(R.id.back)

		val mClose = v.findViewById<ImageView>(R.id.iv_login_check_close)
		val mLogo = v.findViewById<ImageView>(R.id.iv_login_check_logo)

		val mLlCb = v.findViewById<LinearLayout>(R.id.ll_cb)
		val mAgreementCb = v.findViewById<CheckBox>(R.id.cb_sdk_agreement)
		val mAgreementTv = v.findViewById<TextView>(R.id.tv_sdk_agreement)

		val mTogglePasswordIv = v.findViewById<ImageView>(R.id.ds_login_account_pwd_state_iv)

		mTransferCodeEt.setHint(FormatUtils.formatShowString("SDK_LOGIN_INPUTTRANSFERCODE", R.string.ds_sdk_input_transfer))
		mEnterTv.text = FormatUtils.formatShowString("SDK_GLOBLE_ENTER_THE_GAME", R.string.ds_sdk_enter_game_text)
		mUidEt.setHint(FormatUtils.formatShowString("SDK_LOGIN_INPUTUID", R.string.login_with_uid))
		mForgetTv.text = FormatUtils.formatShowString("SDK_LOGIN_FORGETPWD", R.string.forget_password_title)
		// The forgot-password text starts hidden, and nothing in this file makes it visible again.
		mForgetTv.visibility = View.GONE

		// Chooses the logo attribute by language, then passes it with the activity to
		// FormatUtils.getAttrId to get the image resource.
		mLogo.setImageResource(FormatUtils.getAttrId(
			activity,
			if (LanguageUtils.isZH()) R.attr.ds_sdk_logo else
				R.attr.ds_sdk_logo_en
		))

		// Outside center mode, LoginDialog is shown again before this dialog is dismissed.
		mBack.click {
			if (!isCenter) LoginDialog.showDialog()
			dismiss()
		}
		// Close differs from back: outside center mode it calls backToLogin and does not call
		// dismiss here.
		mClose.click { if (!isCenter) backToLogin() else dismiss() }

		AgreementStyler.styleAgreement(mAgreementTv)

		// 扩大协议复选框的点击区域。
		mAgreementCb.post {
			// The checkbox's hit rect in mLlCb, grown by 200 px on each side by inset(-200,-200).
			// Touches in that area of mLlCb are forwarded to the checkbox.
			val delegateArea = Rect()
			mAgreementCb.getHitRect(delegateArea)
			delegateArea.inset(-200, -200)
			mLlCb.touchDelegate = TouchDelegate(delegateArea, mAgreementCb)
		}

		// Both entries are EditText, so each field gets its own watcher over both fields, and
		// typing in either one re-checks both before toggling the enter button.
		listOf<View>(mUidEt, mTransferCodeEt).forEach {
			when (it) {
				is EditText -> {
					it.addTextChangedListener(
						LoginInputWatcher(
							views = arrayOf(mUidEt, mTransferCodeEt),
							button = mEnterTv,
							fallbackButton = mEnterTv
						)
					)
				}

				is CheckBox -> {
					it.setOnCheckedChangeListener(
						LoginCheckWatcher(
							views = arrayOf(mUidEt, mTransferCodeEt),
							button = mEnterTv,
							fallbackButton = mEnterTv
						)
					)
				}
			}
		}

		// Password visibility toggle.
		mTogglePasswordIv.isSelected = true
		// The toggle is marked selected before PasswordVisibilityClick is attached with the
		// password field.
		mTogglePasswordIv.click(PasswordVisibilityClick(mTogglePasswordIv, mTransferCodeEt))

		// Forgot password.
		mForgetTv.click {
			PasswordRecovery.openForgetPassword()
			dismiss()
		}

		// Enter the game: login with transfer code.
		mEnterTv.click(
			LoginClick(mUidEt, mTransferCodeEt, mAgreementCb,
				dialog = this@TransferLoginDialog
			)
		)

	}

	/**
	 * Follows the same path as the back icon: LoginDialog reappears only outside center mode.
	 */
	override fun onBack() {
		if (!isCenter) LoginDialog.showDialog()
		dismiss()
	}
	companion object {

		fun showDialog(bundle: Bundle? = null) {
			// Does nothing when BaseConstance has no activity, and uses the same tag that
			// dismissDialog looks up.
			BaseConstance.activity?.let {
				TransferLoginDialog().apply {
					arguments = bundle
				}.show(it.fragmentManager, TransferLoginDialog::class.java.name)
			}
		}

		fun dismissDialog() {
			BaseConstance.activity?.let {
				// This tag expression matches the one in showDialog, so the dialog shown there is
				// the one found here. If no such dialog exists, nothing happens.
				val tag = TransferLoginDialog::class.java.name
				val fragment = it.fragmentManager.findFragmentByTag(tag)
				if (null != fragment) {
					(fragment as DialogFragment).dismiss()
				}
			}
		}
	}

}
