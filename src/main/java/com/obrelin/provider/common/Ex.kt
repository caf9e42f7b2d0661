/*
 * Top-level helpers for a login SDK. They load optional login modules by reflection, map login
 * type codes to channel names, keep a login history list, read feature flags from the server
 * config in BaseConstance.respModel, and wire view callbacks. The history path runs from
 * getLoginDataForSP (which first moves the old preference key across), through LYSDKLayoutTool.d
 * and Gson, into the caller's edits, then back out through updateHistoryData, Gson,
 * LYSDKLayoutTool.e and saveLoginDataForSP. Shared state lives in BaseConstance (activity, user
 * type, token, init flag, config) and ProviderConstant (the loaded login managers).
 */
package com.obrelin.provider.common

import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.CheckBox
import android.widget.EditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DSLoggerCallBack
import com.obrelin.base.common.ThemeIsolation
import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.UserType
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.OldAppPrefsUtils
import com.obrelin.provider.common.call.DSFbLoginCallBack
import com.obrelin.provider.common.call.DSGPLoginCallBack
import com.obrelin.provider.common.call.DSGoogleLoginCallBack
import com.obrelin.provider.common.call.DSLineLoginCallBack
import com.obrelin.provider.common.call.DSPhoneLoginCallBack
import com.obrelin.provider.common.call.DSWXLoginCallBack
import com.obrelin.provider.common.call.DSXLoginCallBack
import com.obrelin.provider.common.call.LYCenterCallBack
import com.obrelin.wb.util.LYSDKLayoutTool

/**
 * Creates the class through its no-arg constructor. Any reflective failure (class absent, no
 * accessible constructor, constructor throws) returns null, and so does an instance that does not
 * implement the interface, thanks to the safe cast. Every call builds a new instance.
 */
fun loadUserCenter(): LYCenterCallBack? {
    val manager =
    kotlin.runCatching {
        Class.forName("com.obrelin.model.center.DSCenterManager").newInstance()
    }.getOrElse {
        return null
    }
    return manager as? LYCenterCallBack
}

/**
 * Same reflective pattern as loadUserCenter, for the Facebook module.
 */
fun loadFbLoginAuth(): DSFbLoginCallBack? {
    val manager =
    kotlin.runCatching {
        Class.forName("com.obrelin.model.facebook.DSFbLoginManager")
            .newInstance()
    }.getOrElse { return null }
    return manager as? DSFbLoginCallBack
}

/**
 * Same pattern, for the Google Play module.
 */
fun loadGPLoginAuth(): DSGPLoginCallBack? {
    val manager =
        kotlin.runCatching {
            Class.forName("com.obrelin.model.googleplay.DSGPLoginManager").newInstance()
        }.getOrElse { return null }
    return manager as? DSGPLoginCallBack
}

/**
 * Same pattern, for the X module.
 */
fun loadXLoginAuth(): DSXLoginCallBack? {
    val manager =
    kotlin.runCatching {
        Class.forName("com.obrelin.model.x.DSXLoginManager").newInstance()
    }.getOrElse { return null }
    return manager as? DSXLoginCallBack
}

/**
 * Same pattern, for the phone module.
 */
fun loadPhoneLoginAuth(): DSPhoneLoginCallBack? {
    val manager = runCatching {
        Class.forName("com.obrelin.model.phone.DSPhoneLoginManager").newInstance()
    }.getOrElse { return null }
    return manager as? DSPhoneLoginCallBack
}

/**
 * Same pattern, for the logger.
 */
fun loadLoggerManager(): DSLoggerCallBack? {
    val manager =
        runCatching {
            Class.forName("com.longyuan.logger.DSLoggerManager").newInstance()
        }.getOrElse { return null }
    return manager as? DSLoggerCallBack
}

/**
 * Same pattern, for the LINE module.
 */
fun loadLineLoginAuth(): DSLineLoginCallBack? {
    val manager =
        runCatching {
            Class.forName("com.obrelin.model.line.DSLineLoginManager").newInstance()
        }.getOrElse { return null }
    return manager as? DSLineLoginCallBack
}

/**
 * Same pattern, for the WeChat module.
 */
fun loadWXLoginAuth(): DSWXLoginCallBack? {
    val manager = runCatching {
        Class.forName("com.obrelin.model.wx.DSWXLoginManager").newInstance()
    }.getOrElse { return null }
    return manager as? DSWXLoginCallBack
}

/**
 * Same pattern, for the Google module.
 */
fun loadGoogleLoginAuth(): DSGoogleLoginCallBack? {
    val manager =
        runCatching {
            Class.forName("com.obrelin.model.google.DSGoogleLoginManager").newInstance()
        }.getOrElse { return null }
    return manager as? DSGoogleLoginCallBack
}

fun isGuest(): Boolean {
    return BaseConstance.userType == UserType.TYPE_USER_GUEST
}

fun isGameGuest(): Boolean {
    return BaseConstance.userType == UserType.TYPE_GAME_GUEST
}

/**
 * Checks whether the channel name for the type code is among the bound channel names.
 */
fun isBindThirdByType(list: ArrayList<String>, type: Int): Boolean {
    if (list.isEmpty()) return false
    return list.contains(getLoginChannel(type))
}

/**
 * Type codes are not a plain inverse of getLoginType. Email (3), phone (2) and transfer (11) have
 * no reverse mapping there, so getLoginType(getLoginChannel(3)) gives 0, while
 * getLoginType(getLoginChannel(5)) gives 5.
 */
fun getLoginChannel(type: Int): String {
    if (type == 3) {
        return "email"
    }
    if (type == 2) {
        return "phone"
    }
    if (type == 5) {
        return "google"
    }
    if (type == 6) {
        return "facebook"
    }
    if (type == 11) {
        return "transfer"
    }
    if (type == 10) {
        return "wx"
    }
    if (type == 9) {
        return "google_play"
    }
    if (type == 8) {
        return "line"
    }
    if (type == 7) {
        return "x"
    }
    return ""
}


/**
 * 获取SDK内字符串
 * @param   resId   int     资源ID
 * */
fun getSdkString(resId: Int): String {
    // Returns an empty string when no activity is set.
    return BaseConstance.activity?.getString(resId) ?: ""
}

/**
 * 历史记录保存。
 * */
fun saveAddHistory(data: LoginHistoryData) {
    val tempList = arrayListOf<LoginHistoryData>()
    tempList.add(data)

    val historyData = getHistoryData()
    if (historyData != null) {
        for (user in historyData) {
            if (data.type in 0..4) {
                if (user.username != data.username) {
                    user.setLastLogin(false)
                    tempList.add(user)
                }
            } else {
                if (user.type != data.type) {
                    user.setLastLogin(false)
                    tempList.add(user)
                }
            }
        }
    }
    updateHistoryData(tempList)
}

/**
 * Drops every record whose username matches. When nothing is stored, nothing is written. If the
 * result is empty, updateHistoryData stores an empty string.
 */
fun deleteHistoryData(data: LoginHistoryData) {
    val tempList = arrayListOf<LoginHistoryData>()
    val historyData = getHistoryData()
    if (historyData != null) {
        for (user in historyData) {
            if (user.username != data.username) {
                tempList.add(user)
            }
        }
        updateHistoryData(tempList)
    }
}

/**
 * Reading comes before the init check, so the old-key move in getLoginDataForSP happens even when
 * this returns null. Any exception from LYSDKLayoutTool.d or Gson is caught and printed, and null
 * is returned.
 */
fun getHistoryData(): MutableList<LoginHistoryData>? {
    val historyString = getLoginDataForSP()
    if (historyString.isNullOrBlank()) return null
    if (!BaseConstance.isInitSuccess) return null
    var list: MutableList<LoginHistoryData>? = null
    try {
        val des = LYSDKLayoutTool.d(historyString, 0)
        // The stored value is cleared here, so the next read returns null early at the blank
        // check.
        if (des.isNullOrBlank()) {
            saveLoginDataForSP("")
        }
        val type = object : TypeToken<MutableList<LoginHistoryData>>() {}.type
        list = Gson().fromJson(des, type)
        if (list != null) {
            for (data in list) {
                // A non-empty iToken overrides token on every loaded record. Callers that match by
                // token, such as updatePasswordForToken, see this value.
                if (data.iToken.isNotEmpty()) {
                    data.token = data.iToken
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return list
}

/**
 * Returns the first record whose username matches, or null.
 */
fun getHistoryData(username: String): LoginHistoryData? {
    val historyData = getHistoryData()
    var match: LoginHistoryData? = null
    if (historyData != null) {
        for (data in historyData) {
            if (data.username == username) {
                match = data
                break
            }
        }
    }
    return match
}

/**
 * Only the first matching record is changed. When no history can be read (none stored, or init
 * not yet successful), nothing is written.
 */
fun clearTokenAndPassword(username: String) {
    val historyData = getHistoryData() ?: return
    for (his in historyData) {
        if (his.username == username) {
            his.setToken("")
            his.setPassword("")
            break
        }
    }
    updateHistoryData(historyData)
}

/**
 * Same as clearTokenAndPassword but leaves the password.
 */
fun clearToken(username: String) {
    val historyData = getHistoryData() ?: return
    for (his in historyData) {
        if (his.username == username) {
            his.setToken("")
            break
        }
    }
    updateHistoryData(historyData)
}

/**
 * An empty list is stored as an empty string rather than "[]", so getHistoryData later returns
 * null instead of an empty list.
 */
fun updateHistoryData(data: MutableList<LoginHistoryData>) {
    if (data.isEmpty()) {
        saveLoginDataForSP("")
    } else {
        val toJsonStr = Gson().toJson(data)
        val enStr = LYSDKLayoutTool.e(toJsonStr.toByteArray())
        saveLoginDataForSP(enStr)
    }
}

/**
 * Renames only index 0, which saveAddHistory keeps as the most recent record. When no history can
 * be read, nothing is renamed or written.
 */
fun updateUserName(username: String) {
    val historyData = getHistoryData() ?: return
    historyData.getOrNull(0)?.username = username
    updateHistoryData(historyData)
}

/**
 * Sets the password on the first record whose token equals BaseConstance.user_app_token. Nothing
 * is written when no history exists.
 */
fun updatePasswordForToken(password: String) {
    val historyData = getHistoryData()
    if (historyData != null) {
        for (his in historyData) {
            if (BaseConstance.user_app_token == his.token) {
                his.setPassword(password)
                break
            }
        }
        updateHistoryData(historyData)
    }
}

fun isHaveHistoryRecord(): Boolean {
    // True only when a non-empty list is loaded. This is false before SDK init, because
    // getHistoryData returns null then.
    return getHistoryData()?.isNullOrEmpty() == false
}

/**
 * Spins the view about its centre forever (repeatCount -1), one linear turn every 1500 ms. The
 * inner call has an Animation argument, so it resolves to View's member method, not to this
 * extension.
 */
fun View.startAnimation() {
    val animation =
        RotateAnimation(
            0.0f,
            360.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
    animation.setInterpolator(LinearInterpolator())
    animation.setDuration(1500)
    animation.repeatCount = -1
    startAnimation(animation)
}

/**
 * True only when the loaded config has guest_upgrade_reset_guest equal to 1, and false when no
 * config is loaded.
 */
fun isResetGuest(): Boolean {
    if (BaseConstance.respModel != null && BaseConstance.respModel!!.common_config != null) {
        return BaseConstance.respModel!!.common_config.guest_upgrade_reset_guest == 1
    }

    return false
}

/**
 * Same rule as isResetGuest, using config_enable_upgradeGuest_login.
 */
fun isGuestUpdateLogin(): Boolean {
    if (BaseConstance.respModel != null && BaseConstance.respModel!!.common_config != null) {
        return BaseConstance.respModel!!.common_config.config_enable_upgradeGuest_login == 1
    }
    return false
}

/**
 * Needs enable_transfer_code equal to 1 and the current language to be JAPANESE.
 */
fun isEnableTransfer(): Boolean {
    return BaseConstance.respModel?.common_config != null && BaseConstance.respModel
        ?.common_config?.enable_transfer_code == 1 &&
            BaseConstance.currentLanguage === LanguageType.JAPANESE
}


/**
 * Unlike the other config flags, this returns true when no config is loaded. Once a config exists,
 * only a config_register_type of 1 gives true.
 */
fun isPhoneConfig(): Boolean {
    if (BaseConstance.respModel != null && BaseConstance.respModel!!.common_config != null) {
        val type = BaseConstance.respModel!!.common_config.config_register_type
        return type == 1
    }
    return true
}

fun showTransferLogin(): Boolean {
    return isGuest() && isEnableTransfer()
}

/**
 * Checked in the order written and stops at the first true. Each check is false while its manager
 * in ProviderConstant is null.
 */
fun isShowThirdLogin(): Boolean {
    return (showWXLogin()
            || showGPLogin() || showLineLogin() || showXLogin()
            || showFbLogin()
            || showGoogleLogin())
}

fun showLineLogin(): Boolean {
    val manager = ProviderConstant.lineLoginManager
    return manager != null && manager.showLineLogin()
}

fun showXLogin(): Boolean {
    val manager = ProviderConstant.xLoginManager
    return manager?.showXLogin() ?: false
}

fun showFbLogin(): Boolean {
    val manager = ProviderConstant.fbLoginManager
    return manager?.showFbLogin() ?: false
}

fun showWXLogin(): Boolean {
    val manager = ProviderConstant.wxLoginManager
    return manager != null && manager.showWXLogin()
}

fun showGoogleLogin(): Boolean {
    val manager = ProviderConstant.googleLoginManager
    return manager != null && manager.showGoogleLogin()
}

fun showGPLogin(): Boolean {
    val manager = ProviderConstant.gpLoginManager
    return manager != null && manager.showGPLogin()
}

/**
 * Unknown channels, including "email" and "phone", give 0.
 */
fun getLoginType(channel: String): Int {
    if (channel == "facebook") {
        return 6
    }
    if (channel == "google") {
        return 5
    }
    if (channel == "wx") {
        return 10
    }
    if (channel == "google_play") {
        return 9
    }
    if (channel == "line") {
        return 8
    }
    if (channel == "x") {
        return 7
    }
    if (channel == "apple") {
        return 12
    }
    if (channel == "gamecenter") {
        return 13
    }
    return 0
}

fun View.click(block: () -> Unit) {
    setOnClickListener { block() }
}

/**
 * Resolves the attribute against the activity theme first. A resourceId of 0 means it resolved to
 * a value with no resource, so the lookup is retried on the context from
 * ThemeIsolation.wrapContext. Returns null when no activity is set or neither theme yields a
 * resource.
 */
fun attrId(attrId: Int): Int? {
    val activity = BaseConstance.activity ?: return null
    val outValue = TypedValue()
    if (activity.theme.resolveAttribute(attrId, outValue, true)) {
        outValue.resourceId.takeIf { it != 0 }?.let { return it }
    }

    val wrapped = ThemeIsolation.wrapContext(activity)
    val wrappedOut = TypedValue()
    return if (wrapped.theme.resolveAttribute(attrId, wrappedOut, true)) {
        wrappedOut.resourceId.takeIf { it != 0 }
    } else {
        null
    }
}

/** 读取登录历史，旧存储中的记录迁移到新存储 */
fun getLoginDataForSP(): String? {
    val oldRecord = OldAppPrefsUtils.getString("key_login_record")
    if (!oldRecord.isNullOrEmpty()) {
        saveLoginDataForSP(OldAppPrefsUtils.getString("key_login_record"))
        OldAppPrefsUtils.remove("key_login_record")
    }
    return AppPrefsUtils.getString("HISTORY_LOGIN_NEW_DATA")
}

/**
 * The only writer of the new history key.
 */
private fun saveLoginDataForSP(data: String) {
    AppPrefsUtils.putString("HISTORY_LOGIN_NEW_DATA", data)
}

/**
 * 监听输入框和勾选框的变化，全部有效时回调block，否则回调fail。
 * 外部只需要传递两个监听回调和需要监听的view。
 * */
fun lyViewStateChangeListener(block: () -> Unit, fail: () -> Unit, vararg viewList: View) {
    for (view in viewList) {
        if (view is EditText) {
            view.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // This runs on every text change, so block or fail can fire once per keystroke.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val states = viewList.filledStates()
                    if (states.isNotEmpty()) {
                        if (states.any { !it }) {
                            fail()
                        } else {
                            block()
                        }
                        states.clear()
                        return
                    }
                    block()
                    states.clear()
                }

                override fun afterTextChanged(s: Editable) {}
            })
        } else if (view is CheckBox) {
            // The checked value passed in is ignored. The state is read back from every listed
            // view through filledStates.
            view.setOnCheckedChangeListener { _, _ ->
                val states = viewList.filledStates()
                if (states.isNotEmpty()) {
                    if (states.any { !it }) {
                        fail()
                    } else {
                        block()
                    }
                    states.clear()
                    return@setOnCheckedChangeListener
                }
                block()
                states.clear()
            }
        }
    }
}

/**
 * Adds one Boolean per EditText or CheckBox, in the given order. Text is trimmed first, so a field
 * holding only spaces counts as empty.
 */
private fun Array<out View>.filledStates(): ArrayList<Boolean> {
    val list = arrayListOf<Boolean>()
    this.forEach {
        if (it is EditText) {
            list.add(it.text.trim().toString().trim().isNotBlank())
        } else if (it is CheckBox) {
            list.add(it.isChecked)
        }
    }
    return list
}

/**
 * 按view当前状态立即回调block或fail
 * */
fun setState(block: () -> Unit, fail: () -> Unit, vararg viewList: View) {
    val states = viewList.filledStates()
    if (states.isNotEmpty()) {
        if (states.all { it }) {
            block()
        } else {
            fail()
        }
        states.clear()
        return
    }
    block()
    states.clear()
}
