/*
 * Sends a game order-creation request through PayClient's service and turns the reply into an
 * ApiResponse<String>. The raw reply must carry both res and len. These go through
 * LYSDKLayoutTool.d, and the output is parsed as JSON whose errno, errinfo and data fields become
 * code, message and data. Transport failures, missing fields and any exception while parsing all
 * end in handleHttpError, while a parsed reply ends in handleHttpOk.
 */
package com.obrelin.model.pay.net

import com.google.gson.Gson
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiFailedResponse
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.wb.util.LYSDKLayoutTool
import org.json.JSONObject

open class PayApiRepository : BaseRepository() {

    companion object {
        /**
         * One shared repository, built on first access; SYNCHRONIZED makes concurrent first calls
         * create a single instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PayApiRepository()
        }
    }

    suspend fun createOrder(
        pack_key: String,
        amount: Int,
        app_order_id: String,
        app_uid: String,
        product_id: String,
        product_name: String,
        app_username: String,
        notify_uri: String,
        verification_mode: String = "nppa",
        channel: String = "",
    ): ApiResponse<String> {
        // Used only as the key for AppPrefsUtils.getMap when a non-200 result is reported; the
        // service call does not receive it.
        val apiPath = "/V201601/Order/game"

        // 加密
        val result = runCatching {
            // The stored user_app_token goes first and a fixed 0 (is_oversea) sits between
            // app_username and notify_uri.
            PayClient.service.order(
                BaseConstance.user_app_token,
                pack_key,
                amount,
                app_order_id,
                app_uid,
                product_id,
                product_name,
                app_username,
                0,
                notify_uri,
                verification_mode,
                channel
            )
        }
        if (!result.isSuccess) {
            val e = result.exceptionOrNull()
            // The -1000 fallback is one of the codes payDecomposition treats as a data or network
            // error.
            return if (e != null) handleHttpError(e) else ApiFailedResponse<String>(-1000, "")
        }
        val response = result.getOrThrow()
        val len = response.len
        val res = response.res
        // Both fields are required; a reply lacking either becomes an error response before any
        // parsing.
        if (len == null || res == null) {
            val e = NullPointerException("data is null")
            return handleHttpError(Throwable(e))
        }

        return try {
            //  返回数据 解密
            val decoded = LYSDKLayoutTool.d( res,len.toInt()) //解密
            // A null output is only reported, with category 4 and the raw res; parsing still goes
            // on, and any exception it throws is caught at the end.
            if (decoded == null) {
                GamerCenterUtils.reportError(
                    true,
                    4,
                    0,
                    "decode error",
                    response.res,
                    null
                )
            }
            BaseConstance.loggerManager?.showLoggerI("info=========>${response}")
            BaseConstance.loggerManager?.showLoggerI("b=========>${decoded}")
            val jsonObject = JSONObject(decoded)
            // optInt and optString fall back to 0 and an empty string for a missing key, so a
            // reply without errno yields code 0 and is reported as non-200.
            val errno = jsonObject.optInt("errno")
            val errmsg = jsonObject.optString("errinfo")
            var data = jsonObject.optString("data")
            BaseConstance.loggerManager?.showLoggerI("data=========>${data}")
            if (data !is String) {
                data = if (data.isBlank() || !isJson(data))
                    null
                else
                    Gson().fromJson(data, String::class.java)
            }

            val resultResponse = ApiResponse<String>()
            resultResponse.code = errno
            resultResponse.message = errmsg
            resultResponse.data = data
            if (resultResponse.code != ProviderConstant.SDK_CODE_SUCCESS) {
                GamerCenterUtils.reportError(
                    true, 2, resultResponse.code,
                    resultResponse.message, resultResponse.data.toString(), AppPrefsUtils.getMap(apiPath)
                )
            }
            // Every reply that parses reaches handleHttpOk, whatever its code.
            handleHttpOk(resultResponse)
        } catch (e: Exception) {
            handleHttpError(Throwable(e))
        }
    }

    /** The pay types the server offers for this game, decoded like an order reply. */
    suspend fun payTypes(pack_key: String): ApiResponse<String> {
        val response = runCatching { PayClient.service.payTypes(BaseConstance.user_app_token, pack_key) }
            .getOrElse { return handleHttpError(it) }
        return try {
            val jsonObject = JSONObject(LYSDKLayoutTool.d(response.res!!, response.len!!.toInt()))
            val resultResponse = ApiResponse<String>()
            resultResponse.code = jsonObject.optInt("errno")
            resultResponse.message = jsonObject.optString("errinfo")
            resultResponse.data = jsonObject.optString("data")
            handleHttpOk(resultResponse)
        } catch (e: Exception) {
            handleHttpError(Throwable(e))
        }
    }
}
