/*
 * Base of the API repositories: maps a decoded reply or a transport error to ApiResponse.
 */
package com.obrelin.base.net

import com.google.gson.JsonParser
import java.io.IOException
import java.net.SocketTimeoutException

open class BaseRepository {

    /** errno 200 gives ApiSuccessResponse(data); any other code ApiFailedResponse(code, message). */
    fun <T> handleHttpOk(response: ApiResponse<T>): ApiResponse<T> {
        return if (response.code == 200) {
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

    fun isJson(text: String): Boolean {
        return runCatching { JsonParser.parseString(text).let { it.isJsonObject || it.isJsonArray } }
            .getOrDefault(false)
    }
}
