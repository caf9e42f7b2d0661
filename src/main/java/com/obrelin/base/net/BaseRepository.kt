/*
 * Base of the API repositories: maps a decoded reply or a transport error to ApiResponse.
 */
package com.obrelin.base.net

import com.google.gson.JsonParser
import com.obrelin.base.bean.BaseEncryption
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.GamerCenterUtils
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.wb.util.LYSDKLayoutTool
import java.io.IOException
import java.net.SocketTimeoutException
import org.json.JSONObject

open class BaseRepository {

    /** errno 200 gives ApiSuccessResponse(data); any other code ApiFailedResponse(code, message). */
    fun <T> handleHttpOk(response: ApiResponse<T>): ApiResponse<T> {
        return if (response.code == ProviderConstant.SDK_CODE_SUCCESS) {
            ApiSuccessResponse(response.data)
        } else {
            ApiFailedResponse(response.code, response.message)
        }
    }

    /** -1001 timeout, -1000 other I/O failure, -1002 anything else (e.g. an unreadable reply). */
    fun <T> handleHttpError(e: Throwable): ApiResponse<T> {
        val cause = if (e.cause != null && e !is IOException) e.cause!! else e
        val code = when (cause) {
            is SocketTimeoutException -> -1001
            is IOException -> -1000
            else -> -1002
        }
        return ApiFailedResponse(code, cause.message)
    }

    /**
     * An encoded reply {res, len} decoded (LYSDKLayoutTool) into {errno, errinfo, data}, with
     * [parse] turning data into the payload; a reply missing a field or unreadable gives -1002.
     */
    fun <T> decodeReply(reply: BaseEncryption, parse: (String) -> T): ApiResponse<T> {
        val res = reply.res
        val len = reply.len
        if (res == null || len == null) return handleHttpError(Throwable(NullPointerException("data is null")))
        return try {
            val text = LYSDKLayoutTool.d(res, len.toInt())
            if (text == null) GamerCenterUtils.reportError(true, 4, 0, "decode error", res, null)
            BaseConstance.loggerManager?.showLoggerI("reply=========>$text")
            val json = JSONObject(text ?: "")
            val response = ApiResponse<T>()
            response.code = json.optInt("errno")
            response.message = json.optString("errinfo")
            response.data = parse(json.optString("data"))
            handleHttpOk(response)
        } catch (e: Exception) {
            handleHttpError(Throwable(e))
        }
    }

    fun isJson(text: String): Boolean {
        return runCatching { JsonParser.parseString(text).let { it.isJsonObject || it.isJsonArray } }
            .getOrDefault(false)
    }
}
