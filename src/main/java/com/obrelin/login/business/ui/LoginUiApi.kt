/*
 * The server calls only the login screens make: account recovery (code 334), real name, the
 * forgotten-password codes and question, and the e-mail codes of registration and guest upgrade.
 */
package com.obrelin.login.business.ui

import com.obrelin.base.net.ApiResponse
import com.obrelin.login.business.net.LoginNetRepository

/** Reply of the pending-deletion query. */
data class CanceledInfo(var uid: String = "", var cancelTime: String = "")

/** Reply of the security-question query. */
data class ForgetQuestion(var question: String = "")

/**
 * Each call wraps one service method in request, naming the reply class the body is read as.
 * Callers pass only user input; clientId, packKey, lang, token and isDemo are filled in here.
 */
internal object LoginUiApi : LoginNetRepository() {

    /**
     * type is the login channel, such as the "password" or "token" that AccountNoticeDialog falls
     * back to. The reply's uid feeds recover.
     */
    suspend fun canceledInfo(principal: String, type: String): ApiResponse<CanceledInfo> =
        request(CanceledInfo::class.java) { canceledInfo(clientId = clientId, principal = principal, type = type) }

    /**
     * Needs the uid from canceledInfo; AccountNoticeDialog ignores the reply body.
     */
    suspend fun recover(uid: String): ApiResponse<Any> =
        request(Any::class.java) { recoverAccount(uid = uid, clientId = clientId) }

    suspend fun checkRealName(idCard: String, realName: String): ApiResponse<Any> =
        request(Any::class.java) {
            // The only call here that sends the access token along with the user's input.
            checkRealName(clientId = clientId, accessToken = token, idCard = idCard, realName = realName)
        }

    suspend fun question(username: String): ApiResponse<ForgetQuestion> =
        request(ForgetQuestion::class.java) {
            // Only the question field of the reply is read by ForgetQuestionAnswerDialog.
            getQuestion(clientId = clientId, packKey = packKey, username = username, lang = lang)
        }

    suspend fun verifyAnswer(username: String, answer: String): ApiResponse<Any> =
        request(Any::class.java) {
            // The dialog sends the same username here that it fetched the question for.
            verifyQuestionAnswer(clientId = clientId, packKey = packKey, username = username, answer = answer)
        }

    suspend fun sendResetSms(phone: String): ApiResponse<Any> =
        request(Any::class.java) { sendResetPwdSms(clientId = clientId, packKey = packKey, mobile = phone, isDemo = isDemo) }

    suspend fun checkResetSms(phone: String, code: String): ApiResponse<Any> =
        request(Any::class.java) { checkResetPwdSms(clientId = clientId, packKey = packKey, mobile = phone, code = code) }

    suspend fun sendMailCode(email: String): ApiResponse<Any> =
        request(Any::class.java) {
            // Reset code for the e-mail way; verifyMailCode checks the code it sends.
            sendMailCode(clientId = clientId, packKey = packKey, email = email, isDemo = isDemo, lang = lang)
        }

    suspend fun verifyMailCode(email: String, code: String): ApiResponse<Any> =
        request(Any::class.java) { verifyMailCode(clientId = clientId, packKey = packKey, email = email, code = code) }

    /**
     * Every call sends isDemo as 0 and blank verifyToken and verifyCode.
     */
    suspend fun sendRegisterMailCode(email: String): ApiResponse<Any> =
        request(Any::class.java) {
            sendRegisterMailCode(
                email = email, clientId = clientId, packKey = packKey, isDemo = 0,
                verifyToken = "", verifyCode = "", lang = lang
            )
        }

    /**
     * Same shape as the registration send but for guest upgrade, with the repository's isDemo
     * instead of 0.
     */
    suspend fun sendGuestMailCode(email: String): ApiResponse<Any> =
        request(Any::class.java) {
            sendGuestMailCode(
                clientId = clientId, packKey = packKey, email = email, isDemo = isDemo, lang = lang,
                verifyToken = "", verifyCode = ""
            )
        }
}
