/*
 * The login SDK's other server calls, under the names their screens use: password reset, e-mail
 * registration, phone binding, the login check and dictionary, guest e-mail upgrade, and the
 * heartbeat and guest play-time reports.
 */
package com.obrelin.login.business.net

import com.obrelin.base.bean.LanguageConfigNew
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.login.business.bean.LYReportModel

class LoginRepository private constructor() : LoginNetRepository() {
    companion object {
        private val instance = LoginRepository()

        fun getInstance() = instance
    }

    suspend fun queryForgetQuestion(username: String): ApiResponse<Any> =
        request(Any::class.java) { getQuestion(clientId, packKey, username, lang) }

    suspend fun sendBindPhoneCode(phone: String): ApiResponse<Any> =
        request(Any::class.java) { sendSmsCode(phone = phone, purpose = "bind", isDemo = 0, accessToken = token) }

    suspend fun getEmailRegisterPasswd(email: String, password: String, code: String): ApiResponse<Any> =
        request(Any::class.java) { registerByEmail(clientId, packKey, email, password, code, lang) }

    suspend fun bindPhone(phone: String, code: String): ApiResponse<Any> =
        request(Any::class.java) { bindPhone(phone = phone, code = code, accessToken = token) }

    /** Resets the password of the account with this e-mail. */
    suspend fun bindEmail(email: String, code: String, newPassword: String): ApiResponse<Any> =
        request(Any::class.java) { resetPwdByEmail(clientId, packKey, email, code, newPassword) }

    /** Resets the password of the account with this phone. */
    suspend fun bindPhone(phone: String, code: String, newPassword: String): ApiResponse<Any> =
        request(Any::class.java) { resetPwdByPhone(clientId, packKey, phone, code, newPassword) }

    suspend fun resetPwdByQuest(username: String, answer: String, newPassword: String): ApiResponse<Any> =
        request(Any::class.java) { resetPwdByQuestion(clientId, packKey, username, answer, newPassword) }

    /** Sends the upgrade code to the phone (refused when the phone is taken). */
    suspend fun checkUpgradePhone(phone: String): ApiResponse<Any> = LoginApi.getInstance().sendVerifyCode(phone)
}

object NetRepository : LoginNetRepository() {
    fun api() = this

    /** False only when the server cannot be reached; a refused token still lets the login go on. */
    suspend fun checkLoginValid(): Boolean {
        if (token.isBlank()) return true
        val reply = request<Any>(Any::class.java) { checkSession(clientId = clientId, accessToken = token) }
        return !(reply is ApiFailedResponse && (reply.code ?: -1002) in -1002..-1000)
    }

    suspend fun fetchServerVersion(version: Int): ApiResponse<LanguageConfigNew> =
        request(LanguageConfigNew::class.java) { getDictionary(version = version) }
}

class UserApi private constructor() : LoginNetRepository() {
    companion object {
        private val instance = UserApi()

        fun get() = instance
    }

    suspend fun upgradeMail(email: String, code: String): ApiResponse<Any> =
        request(Any::class.java) { checkGuestMailCode(clientId, packKey, email, code) }
}

class RepositoryEmailLogin private constructor() : LoginNetRepository() {
    companion object {
        private val instance = RepositoryEmailLogin()

        fun getInstance() = instance
    }

    suspend fun verifyEmailCode(email: String, code: String): ApiResponse<Any> =
        request(Any::class.java) { verifyRegisterMailCode(clientId, packKey, email, code) }
}

class LoginService private constructor() : LoginNetRepository() {
    companion object {
        private val instance = LoginService()

        fun getApi() = instance
    }

    suspend fun reportLogin(): ApiResponse<LYReportModel> =
        request(LYReportModel::class.java) { reportIdle(clientId = clientId, accessToken = token, guest = if (com.obrelin.provider.common.isGuest()) 1 else 0) }

    suspend fun reportPlayTime(token: String, leftTime: Long): ApiResponse<Any> =
        request(Any::class.java) { syncGuestPlayTime(accessToken = token, leftTime = leftTime) }
}
