/*
 * Retrofit client of the login endpoints (ApiService) at ProviderConstant.BASE_URL, and the
 * decoding every login repository shares: BaseEncryption {res, len} → LYSDKLayoutTool.d →
 * {errno, errinfo, data} → ApiResponse, with data parsed by Gson into the reply type.
 */
package com.obrelin.login.business.net

import com.google.gson.Gson
import com.obrelin.base.bean.BaseEncryption
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.net.ApiResponse
import com.obrelin.base.net.BaseRepository
import com.obrelin.base.net.BaseRetrofitClient
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.login.business.common.CommonHelper
import com.obrelin.provider.common.ProviderConstant
import java.lang.reflect.Type
import kotlinx.coroutines.CancellationException
import okhttp3.OkHttpClient

object LoginClient : BaseRetrofitClient() {
    override val baseUrl: String
        get() = ProviderConstant.BASE_URL

    override val encryption: Boolean
        get() = true

    override fun handleBuilder(builder: OkHttpClient.Builder) {
    }

    private var serviceUrl = ""
    private var cached: ApiService? = null

    /** Built again when BASE_URL has moved (the QA switch). */
    val service: ApiService
        @Synchronized get() {
            val url = ProviderConstant.BASE_URL
            if (cached == null || url != serviceUrl) {
                cached = getService(ApiService::class.java, url)
                serviceUrl = url
            }
            return cached!!
        }
}

open class LoginNetRepository : BaseRepository() {
    protected val clientId get() = BaseConstance.appId ?: ""
    protected val packKey get() = CommonHelper.sdkManager.packKey
    protected val token get() = BaseConstance.user_app_token
    protected val lang get() = LanguageUtils.getLang()
    protected val isDemo = "0"

    protected suspend fun <T> request(type: Type, call: suspend ApiService.() -> BaseEncryption): ApiResponse<T> {
        val reply = try {
            LoginClient.service.call()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return handleHttpError(e)
        }
        // Replies without data give their text, so a success still reaches its handler
        @Suppress("UNCHECKED_CAST")
        return decodeReply(reply) { data ->
            if (type == String::class.java || type == Any::class.java && data.isBlank()) data as T else Gson().fromJson<T>(data, type)
        }
    }
}
