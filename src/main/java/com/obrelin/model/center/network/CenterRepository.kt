/*
 * The account-center repository: each call sends the logged-in token (and the other fixed fields)
 * through CenterClient's CenterService, decodes the BaseEncryption reply with LYSDKLayoutTool
 * into {errno, errinfo, data}, and returns an ApiResponse whose success payload is
 * CenterResultModel(data). Transport failures and unreadable replies become ApiFailedResponse
 * (-1000 / -1001 / -1002), as in the pay repository.
 */
package com.obrelin.model.center.network

import com.obrelin.base.bean.BaseEncryption
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.model.center.model.CenterResultModel
import com.obrelin.provider.common.getLoginChannel
import kotlinx.coroutines.CancellationException

class CenterRepository private constructor() : BaseRepository() {

    companion object {
        /** Purposes of the verification codes, as the backend expects them. */
        const val PURPOSE_BIND = "bind"
        const val PURPOSE_CHANGE = "change"
        private const val IS_DEMO = "0"
        private const val DEVICE_LIMIT = 10

        private val repository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CenterRepository() }

        fun getInstance(): CenterRepository = repository
    }

    private val service: CenterService
        get() = CenterClient.service

    private val token: String
        get() = BaseConstance.user_app_token

    private val appId: String
        get() = BaseConstance.appId ?: ""

    suspend fun getRealInfo() = request { service.getRealName(token) }

    suspend fun fetchBindState() = request { service.getHome(token) }

    suspend fun safeStatus() = request { service.getSecurityHome(token) }

    suspend fun fetchBindEmail() = request { service.getBindEmail(token) }

    suspend fun fetchBindPhone() = request { service.getBindPhone(token) }

    suspend fun fetchTransferCode() = request { service.getTransferCode(appId, token) }

    suspend fun fetchDevices() = request { service.getDevices(token, DEVICE_LIMIT, LanguageUtils.getLang()) }

    suspend fun fetchBindList() = request { service.getChannelLinks(token) }

    suspend fun fetchBalance() = request { service.balance(token) }

    suspend fun fetchNotice() = request { service.notice(token, LanguageUtils.getLang()) }

    suspend fun securityCheck() = request { service.isPasswordReset(token) }

    suspend fun getOrderList() = request { service.getOrders(token, appId) }

    suspend fun getOrderDetail(orderNo: String) = request { service.getOrder(orderNo) }

    /** Code to a phone about to be bound. */
    suspend fun postSendVerifyCode(phone: String) = request { service.sendSmsCode(token, phone, PURPOSE_BIND, IS_DEMO) }

    suspend fun postBindMobile(phone: String, code: String) = request { service.bindPhone(token, phone, code) }

    /** Code to the bound phone before it is changed. */
    suspend fun sendChangePhoneCode(phone: String) = request { service.sendSmsCode(token, phone, PURPOSE_CHANGE, IS_DEMO) }

    /** Checks the bound phone's code; the endpoint takes no token. */
    suspend fun verifyOldPhone(phone: String, code: String) = request { service.checkSmsCode(code, phone, PURPOSE_CHANGE) }

    /** Code to an address about to be bound. */
    suspend fun sendBindMailCode(mail: String) = request { service.sendMailCode(token, mail, LanguageUtils.getLang(), PURPOSE_BIND, IS_DEMO) }

    suspend fun bindMail(mail: String, code: String) = request { service.bindMail(token, mail, code) }

    /** Code to the bound address before it is changed. */
    suspend fun sendCode(email: String) = request { service.sendMailCode(token, email, LanguageUtils.getLang(), PURPOSE_CHANGE, IS_DEMO) }

    /** Checks the bound address's code. */
    suspend fun changeMail(email: String, code: String) = request { service.checkMailCode(token, email, code, PURPOSE_CHANGE) }

    suspend fun verifyPassword(password: String) = request { service.verifyPassword(token, password) }

    suspend fun changePassword(password: String) = request { service.setPassword(token, password) }

    suspend fun cancelAccount() = request { service.cancellation(token) }

    suspend fun bindThird(type: Int, loginInfo: String, packKey: String) =
        request { service.linkChannel(appId, packKey, token, getLoginChannel(type), loginInfo) }

    private suspend fun request(call: suspend () -> BaseEncryption): ApiResponse<CenterResultModel> {
        val response = try {
            call()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return handleHttpError(e)
        }
        return decodeReply(response) { CenterResultModel(it) }
    }
}
