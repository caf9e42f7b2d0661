/*
 * The phone and e-mail ways of the forgotten-password hub: the address, a reset code sent to it
 * and checked by the server, then the new-password step in place of the hub.
 */
package com.obrelin.login.business.ui

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.utils.VerifyUtils
import com.obrelin.base.widget.LyTimerDown
import com.obrelin.login.R
import com.obrelin.login.business.net.handleResponse
import com.obrelin.provider.common.click
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** One way: its layout, ids, address check, the two requests and the set-password type. */
abstract class ForgetPwdCodeFragment : Fragment() {
    protected abstract val layout: Int
    protected abstract val ids: IntArray // address, code, send, next
    /**
     * Used twice in the result bundle: as the key the address is stored under, and as the
     * FORGET_SET_PWD_TYPE value. The set-password step can then tell the way from the type and
     * find the address under it.
     */
    protected abstract val type: String
    /**
     * Returning false ends the send click with no request.
     */
    protected abstract fun checkAddress(address: String): Boolean
    protected abstract fun checkCode(address: String, code: String): Boolean
    protected abstract suspend fun send(address: String): ApiResponse<Any>
    protected abstract suspend fun verify(address: String, code: String): ApiResponse<Any>

    /**
     * Lives from creation to onDestroy, longer than the view. Cancelling it there drops any
     * request still running.
     */
    private val scope = MainScope()
    /**
     * The resend countdown on the send button. Each successful send replaces it, and onDestroyView
     * cancels it together with the view it drives.
     */
    private var timer: LyTimerDown? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // ids must list the four views in the order address, code, send, next; an array shorter
        // than four throws here.
        val addressEt = view.findViewById<EditText>(ids[0])
        val codeEt = view.findViewById<EditText>(ids[1])
        val sendTv = view.findViewById<TextView>(ids[2])
        val nextTv = view.findViewById<TextView>(ids[3])
        codeEt.hint = FormatUtils.formatShowString("SDK_GLOBLE_INPUTVERIFYCODE", R.string.login_verification_code_hint_tips)
        sendTv.text = FormatUtils.getVerifyCode()
        nextTv.text = FormatUtils.getNextString()
        sendTv.click {
            val address = addressEt.text.toString().trim()
            if (!checkAddress(address)) return@click
            // The address is read at click time. The complete callback closes the progress dialog
            // whether the send succeeds or fails.
            scope.launch {
                UiUtils.getDialog().show()
                // Only a successful send starts the countdown. Any older timer is cancelled first,
                // so two never drive the same button.
                send(address).handleResponse(
                    complete = { UiUtils.getDialog().cancel() },
                    success = {
                        timer?.cancel()
                        timer = LyTimerDown(sendTv).apply { start() }
                        ToastUtils.showServerToast("SDK_TOAST_CODE_SEND", R.string.ds_sdk_send_code_success)
                    }
                )
            }
        }
        nextTv.click {
            // The address is read again here, so the one checked and passed on is whatever the
            // field holds now, not necessarily the one the code was sent to.
            val address = addressEt.text.toString().trim()
            val code = codeEt.text.toString().trim()
            if (!checkCode(address, code)) return@click
            scope.launch {
                UiUtils.getDialog().show()
                // On success the set-password step opens first and the hub closes after it. The
                // address, the accepted code and the type travel in its bundle.
                verify(address, code).handleResponse(
                    complete = { UiUtils.getDialog().cancel() },
                    success = {
                        ForgetPwdSetDialog.show(Bundle().apply {
                            // Key and value both come from type. For the phone way this stores the
                            // number under FORGET_PHONE and puts FORGET_PHONE as
                            // FORGET_SET_PWD_TYPE.
                            putString(type, address)
                            putString("FORGET_CODE", code)
                            putString("FORGET_SET_PWD_TYPE", type)
                        })
                        ForgetPasswordDialog.close()
                    }
                )
            }
        }
    }

    /**
     * Runs before onDestroy. The timer goes with the view, while the scope lasts until onDestroy.
     */
    override fun onDestroyView() {
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Once cancelled, the scope runs no new work, so this fragment instance cannot send or
        // verify again.
        scope.cancel()
        super.onDestroy()
    }
}

/**
 * Phone way: an SMS reset code, with FORGET_PHONE as the type.
 */
class ForgetPwdPhoneFragment : ForgetPwdCodeFragment() {
    override val layout = R.layout.login_layout_forget_phone
    override val ids = intArrayOf(
        R.id.lyForgetPhone_phoneEt, R.id.lyForgetPhone_codeEt, R.id.lyForgetPhone_sendTv, R.id.lyForgetPhone_nextTv
    )
    override val type = "FORGET_PHONE"
    override fun checkAddress(address: String) = VerifyUtils.verifyPhone(address)
    override fun checkCode(address: String, code: String) = VerifyUtils.verifyPhoneCode(address, code)
    override suspend fun send(address: String) = LoginUiApi.sendResetSms(address)
    override suspend fun verify(address: String, code: String) = LoginUiApi.checkResetSms(address, code)
}

/**
 * E-mail way: a mailed reset code, with FORGET_EMAIL as the type.
 */
class ForgetPwdEmailFragment : ForgetPwdCodeFragment() {
    override val layout = R.layout.login_layout_forget_email
    override val ids = intArrayOf(
        R.id.lyForgetEmail_emailEt, R.id.lyForgetEmail_codeEt, R.id.lyForgetEmail_sendTv, R.id.lyForgetEmail_nextTv
    )
    override val type = "FORGET_EMAIL"
    override fun checkAddress(address: String) = VerifyUtils.verifyMail(address)
    override fun checkCode(address: String, code: String) = VerifyUtils.verifyMailCode(address, code)
    override suspend fun send(address: String) = LoginUiApi.sendMailCode(address)
    override suspend fun verify(address: String, code: String) = LoginUiApi.verifyMailCode(address, code)
}
