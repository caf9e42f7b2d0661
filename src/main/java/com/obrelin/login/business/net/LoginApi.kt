/*
 * The login SDK's calls to the SDK server over ApiService: init (key, config, server time),
 * phone and token logins, guest upgrade, the post-login checks, and the flow calls LoginHelper
 * chains, whose reply becomes the next steps (Action) of the login.
 */
package com.obrelin.login.business.net

import com.obrelin.base.bean.RespModel
import com.obrelin.base.bean.UserDetailInfo
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.ApiResponseAuxiliary
import com.obrelin.base.net.ApiSuccessResponse
import com.obrelin.login.business.bean.ChildPlayTime
import com.obrelin.login.business.bean.GuestPlayTime
import com.obrelin.login.business.bean.TimeEntity
import com.obrelin.login.business.bean.UserAuth
import com.obrelin.login.business.login.Action
import com.obrelin.login.business.login.ActionList
import com.obrelin.login.business.login.LocalServiceFailure
import com.obrelin.login.business.login.handleUserDetail
import kotlinx.coroutines.CancellationException

/**
 * Every call below runs through request() from LoginNetRepository, which fills clientId, packKey
 * and token from the shared SDK state and decodes the BaseEncryption reply into an ApiResponse of
 * the given type.
 */
class LoginApi private constructor() : LoginNetRepository() {

    companion object {
        /**
         * instance, getInstance() and api() all hand out this one object.
         */
        @JvmField
        val instance = LoginApi()

        fun getInstance() = instance

        fun api() = instance
    }

    /**
     * With Any as the type, blank data comes back as the raw string; other data is parsed by Gson
     * into a generic structure.
     */
    suspend fun getKeys(): ApiResponse<Any> = request(Any::class.java) { getKeys(clientId = clientId) }

    suspend fun getConfig(): ApiResponse<RespModel> = request(RespModel::class.java) {
        // The SDK version and the fixed "android" os are sent with the app id and pack key.
        getConfig(BaseConstance.SDK_VERSION, clientId, packKey, "android")
    }

    /** Plain JSON, not encoded; null when the server cannot be reached. */
    suspend fun serverTime(): ApiResponseAuxiliary<TimeEntity>? = try {
        // This endpoint replies with a plain ApiResponseAuxiliary rather than BaseEncryption, so
        // it is called on the service directly and bypasses request().
        LoginClient.service.serverTime()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled coroutine stops instead of being reported as an
        // unreachable server (null).
        throw e
    } catch (e: Exception) {
        null
    }

    /**
     * appId is sent as client_id in place of the stored clientId, and isDemo is the repository's
     * fixed "0".
     */
    suspend fun sendSmsCode(phone: String, appId: String): ApiResponse<Any> =
        request(Any::class.java) { sendLoginSmsCode(phone, appId, packKey, isDemo) }

    /**
     * Same endpoint and arguments as sendSmsCode.
     */
    suspend fun sendBindCode(phone: String, appId: String): ApiResponse<Any> = sendSmsCode(phone, appId)

    /**
     * The phone goes in as principal and the SMS code as identity on the shared token endpoint.
     */
    suspend fun phoneLogin(phone: String, appId: String, type: String, autoRegister: Boolean, code: String): ApiResponse<UserAuth> =
        request(UserAuth::class.java) { loginAutoRegister(phone, appId, packKey, type, autoRegister, code) }

    /**
     * Identical request to phoneLogin.
     */
    suspend fun bindGuest(phone: String, appId: String, type: String, autoRegister: Boolean, code: String): ApiResponse<UserAuth> =
        phoneLogin(phone, appId, type, autoRegister, code)

    /**
     * purpose "upgrade" and the current user token tie the code to the logged-in guest account.
     */
    suspend fun sendVerifyCode(phone: String): ApiResponse<Any> =
        request(Any::class.java) { sendSmsCode(phone = phone, purpose = "upgrade", isDemo = 0, accessToken = token) }

    /** Guest upgrade by phone: the SMS code and the encoded {username, password}. */
    suspend fun upgradeByPhone(account: String, code: String, credentials: String): ApiResponse<Any> =
        request(Any::class.java) { upgradeGuestByPhone(account, packKey, token, code, credentials) }

    suspend fun upgradeByMail(email: String, code: String, password: String, verifyToken: String, verifyCode: String): ApiResponse<Any> =
        request(Any::class.java) { upgradeGuestByMail(email, packKey, token, code, password, verifyToken, verifyCode) }

    suspend fun checkRealName(): ApiResponse<Any> =
        request(Any::class.java) { queryRealName(accessToken = token, clientId = clientId) }

    suspend fun checkMinorTime(): ApiResponse<ChildPlayTime> =
        request(ChildPlayTime::class.java) { minorRemainPlay(accessToken = token) }

    suspend fun guestPlayTime(): ApiResponse<GuestPlayTime> =
        request(GuestPlayTime::class.java) { guestRemainPlay(accessToken = token) }

    /** Third-party or one-tap token login; [type] is the channel name. */
    suspend fun thirdLogin(type: String, autoRegister: Boolean, token: String): ApiResponse<UserAuth> =
        request(UserAuth::class.java) { loginAutoRegister("", clientId, packKey, type, autoRegister, token) }

    /** Login with an access token kept in the history. */
    suspend fun tokenLogin(token: String): ApiResponse<UserAuth> =
        request(UserAuth::class.java) { loginByIdentity(clientId, packKey, "token", token) }

    /** Transfer-code login: the account's uid and a code it issued. */
    suspend fun transferLogin(uid: String, code: String): ApiResponse<UserAuth> =
        request(UserAuth::class.java) { transferLogin(clientId, packKey, uid, code, "transfer") }

    /**
     * The token is sent as a query parameter on a GET.
     */
    suspend fun userDetail(): ApiResponse<UserDetailInfo> =
        request(UserDetailInfo::class.java) { userDetail(accessToken = token) }

    /** One step that dispatches [reply] (toasting a server message) to the two handlers. */
    private fun <T> steps(
        reply: ApiResponse<T>,
        onFailure: suspend (Int, String?) -> Unit,
        onSuccess: suspend (T) -> Unit
    ): ApiResponse<ActionList> = ApiSuccessResponse(ActionList(listOf(Action {
        // This runs only when the Action is executed, not when steps() returns, so steps() always
        // yields a success holding one Action even for a failed reply. dispatchResponse toasts
        // most failures, and a null code reaches onFailure as -1002.
        dispatchResponse(reply, onFailure = { code, msg -> onFailure(code ?: -1002, msg) }, onSuccess = onSuccess)
    })))

    /** The flow calls below that the server has no endpoint for answer with no steps. */
    private fun noSteps(): ApiResponse<ActionList> = ApiFailedResponse(-1001, null)

    /**
     * The password travels as identity with type "password"; both handlers keep account and
     * password, for example to save them in the login history.
     */
    suspend fun getPasswordLoginLiveData(account: String, password: String, normalUser: Boolean): ApiResponse<ActionList> {
        // The explicit type argument lets request() infer T for the reply.
        val reply = request<UserAuth>(UserAuth::class.java) { passwordLogin(clientId, packKey, account, "password", password) }
        return steps(reply, LoginResultHandler(account, password)::onLoginError,
            UserAuthSuccessHandler(account, password, normalUser)::onLoginSuccess)
    }

    /**
     * A null type falls back to TYPE_USER_NORMAL; a failed detail call becomes a
     * LocalServiceFailure, with an empty message when the server sent none.
     */
    suspend fun getUserInfoLiveData(type: UserType?, isSession: Boolean?): ApiResponse<ActionList> =
        steps(userDetail(), { code, msg -> LocalServiceFailure(code, msg ?: "") }) {
            handleUserDetail(it, type ?: UserType.TYPE_USER_NORMAL, isSession)
        }

    /**
     * Each of these returns ApiFailedResponse(-1001, null) without a network call; if that reply
     * is passed to dispatchResponse, -1001 shows no toast but still reaches onFailure.
     */
    suspend fun getUserInfoBySessionLiveData(session: String) = noSteps()
    suspend fun loginWithUserTokenLiveData(token: String) = noSteps()
    suspend fun getStartLoginLiveData() = noSteps()
    suspend fun getVerifyLiveData(isBind: String) = noSteps()
    suspend fun loginWithReportLiveData() = noSteps()
    suspend fun getUserInfoByTokenLiveData() = noSteps()
    suspend fun checkTokenLiveData() = noSteps()
    suspend fun getVisitorLoginLiveData(isEmpty: Boolean, mail: String, credential: String) = noSteps()
    suspend fun getModeLoginLiveData() = noSteps()
    suspend fun verifyTokenLiveData() = noSteps()
    suspend fun getSecretLoginLiveData() = noSteps()
    suspend fun loginWithCodeLiveData() = noSteps()
    suspend fun loginWithAccountLiveData() = noSteps()
}
