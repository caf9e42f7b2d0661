package com.obrelin.base.utils

import com.gamedata.tool.Gamer

/** Reports SDK login steps, custom events and errors to the game data-report SDK. */
object GamerCenterUtils {

    /** A login attempt of [type] (0 phone token, 1 account, 3 mail, 4 guest, 11 password). */
    fun reportLoginData(type: Int, flag: Boolean = false) {
        Gamer.track("sdk_login", mapOf("type" to type, "flag" to flag))
    }

    /** A third-party login attempt of [type]. */
    fun reportThirdLoginData(type: Int) {
        Gamer.track("sdk_third_login", mapOf("type" to type))
    }

    fun reportLoginSuccData(type: Int, isSession: Boolean? = false) {
        Gamer.track("sdk_login_success", mapOf("type" to type, "session" to (isSession == true)))
    }

    fun reportCustom(event: String, type: String?, key: String?, value: String?) {
        val props = linkedMapOf<String, Any>()
        type?.let { props["type"] = it }
        if (key != null) props[key] = value ?: ""
        Gamer.track(event, props)
    }

    /** An error of [category] (2 server errno, 4 undecodable reply) with the request's params. */
    fun reportError(
        flag: Boolean,
        category: Int,
        code: Int?,
        msg: String?,
        data: String?,
        params: HashMap<String, String>?,
    ) {
        val props = linkedMapOf<String, Any>("flag" to flag, "category" to category)
        code?.let { props["code"] = it }
        msg?.let { props["msg"] = it }
        data?.let { props["data"] = it }
        params?.let { props["params"] = it }
        Gamer.track("sdk_error", props)
    }
}
