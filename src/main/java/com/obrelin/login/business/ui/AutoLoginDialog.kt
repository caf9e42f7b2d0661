/*
 * Shows a loading dialog that, after a two-second delay, logs in again from the newest
 * login-history entry, using its token when present and its username and password otherwise.
 * initView builds the view, fills in the name label and schedules the login. notifyUpdate handles
 * cached-login failure events only while this dialog is the current one: it cancels pending work,
 * prunes the history entry or its token, and restarts the login flow. The change-account row calls
 * stopAutoLogin, which stops the work and the animation and hands control back.
 */
package com.obrelin.login.business.ui

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyDelay
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.common.LoginCache
import com.obrelin.login.business.login.LoginFlow
import com.obrelin.login.business.login.LoginService
import com.obrelin.login.business.view.StrokeText
import com.obrelin.provider.common.clearToken
import com.obrelin.provider.common.click
import com.obrelin.provider.common.deleteHistoryData
import com.obrelin.provider.common.getHistoryData
import com.obrelin.provider.common.startAnimation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren

/**
 * 自动登录
 */
class AutoLoginDialog : BaseLoginDialog() {

    /**
     * Kept as a field so stopAutoLogin can stop the spinner animation that initView started.
     */
    private var loadingImage : ImageView? = null

    companion object {
        /**
         * Does nothing when BaseConstance.activity is null, and the dialog is shown with an empty
         * tag.
         */
        fun show() {
            BaseConstance.activity?.let {
                AutoLoginDialog().show(it.fragmentManager, "")
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.login_layout_auto_login
    }

    override fun initView(view: View) {
        // 清除账号
        LoginCache.setLoginAccount("")
        view.findViewById<TextView>(R.id.lyAutoLogin_change_tv).text =
            FormatUtils.formatShowString("SDK_AUTOLOGIN_CHANGEACCOUNT", R.string.ds_sdk_switch_account)

        view.findViewById<StrokeText>(R.id.stroke_loading).setText(FormatUtils.formatShowString("SDK_AUTOLOGIN_LOADING", R.string.login_login_ing_tips))
        // 启动动画
        loadingImage = view.findViewById(R.id.iv_auto_loading)
        loadingImage?.let { it.startAnimation() }
        
        // Tapping the change-account row runs stopAutoLogin, which ends the auto-login.
        view.findViewById<LinearLayout>(R.id.ll_auto_loading_change).click {
            stopAutoLogin()
        }

        // 自动登录历史记录最新的一条记录
        val data = getHistoryData()?.get(0) ?: return

        // 类型 0 到 4 显示用户名，其他显示登录方式名称
        val username = if (data.type == 0
                            || data.type == 1
                            || data.type == 2
                            || data.type == 3
                            || data.type == 4) {
            // For types 0 to 4 the stored username is shown, so type 3 shows data.username, while
            // type 7 shows the name from FormatUtils.getLoginTypeName(7).
            data.username
        }else{
            FormatUtils.getLoginTypeName(data.type)
        }
        view.findViewById<StrokeText>(R.id.tv_auto_loading_username).setText(username)

        // After 2000 ms the entry's username, password and type are copied into LoginCache before
        // logging in, so later handlers such as notifyUpdate can read the login type.
        lyDelay(2000){
            // 将最新登录数据设置到缓存
            LoginCache.setUsername(data.username)
            LoginCache.setPassword(data.password)
            LoginCache.setLoginType(data.type)

            // 根据最新历史数据进行自动登录
            if (!TextUtils.isEmpty(data.token)) {
                // Token login runs in a main-dispatcher coroutine launched from this dialog, so
                // cancelChildren in notifyUpdate or stopAutoLogin can stop it. Password login is
                // called directly, with true as its first argument.
                this@AutoLoginDialog.lyLaunch(Dispatchers.Main) {
                    LoginService.loginWithToken(data.type,data.token)
                }
            } else {
                // 没有 token 时使用账号密码登录
                LoginService.loginWithPassword(true, data.username, data.password)
            }
        }

    }

    override fun notifyUpdate(eventKey: String, message: Any?) {
        super.notifyUpdate(eventKey, message)
        // Only these three failure events are handled. A dialog that DialogManager does not report
        // as current ignores them.
        if ((eventKey == "EVENT_LOGIN_CACHE_PWD_ERROR" || eventKey == "EVENT_LOGIN_CACHE_ACCOUNT_NULL"  || eventKey == "EVENT_LOGIN_CACHE_USERNAME_PASSWORD_INVALID")
            && this == DialogManager.getInstance().currentDialog()) {
            coroutineContext.cancelChildren()
            // 登录类型为 2 时保留缓存的账号
            LoginCache.setLoginAccount(if (LoginCache.loginType() == 2) LoginCache.cachedAccount() else "")
            // History is changed only when the message is a non-blank String. Type 0 and types 5
            // to 10 drop the whole entry, and any other type, such as 1, only clears the token for
            // its username.
            if(message is String && message.isNotBlank()){
                // 消息不为空时，清除最新一条历史记录或其 token
                getHistoryData()?.get(0)?.let { data ->
                    when(data.type){
                        // 删除该账号历史数据
                        0 -> deleteHistoryData(data)
                        5,
                        6,
                        7,
                        8,
                        9,
                        10 ->{
                            deleteHistoryData(data)
                        }
                        // 清除对应用户 token
                        else -> clearToken(data.username)
                    }
                }
            }
            // The dialog is dismissed before LoginFlow.restartLogin, so the new login flow starts
            // without it.
            dismiss()
            // 重新开始登录
            LoginFlow.restartLogin()

        }
    }

    /**
     * Runs in this order: cancel child coroutines, stop the spinner, remove the dialog from
     * DialogManager, reset LoginPageHolder's auto-login state, dismiss UiUtils' dialog, and
     * finally cancel the whole coroutine context.
     */
    private fun stopAutoLogin() {
        coroutineContext.cancelChildren()
        //关闭旋转动画
        loadingImage?.clearAnimation()
        DialogManager.getInstance().finishDialog(this)
        LoginPageHolder.resetAutoLogin()
        UiUtils.getDialog().dismiss()
        coroutineContext.cancel()
    }

}
