/*
 * Base of the Retrofit clients: one OkHttp client (subclasses add to its builder) and Gson
 * conversion. Each request's parameters are kept per API path in AppPrefsUtils, for error
 * reports; credential fields are left out.
 */
package com.obrelin.base.net

import com.obrelin.base.utils.AppPrefsUtils
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

abstract class BaseRetrofitClient {

    abstract val baseUrl: String

    /** Whether the endpoints answer encoded replies (BaseEncryption). */
    open val encryption: Boolean
        get() = false

    abstract fun handleBuilder(builder: OkHttpClient.Builder)

    private val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .addInterceptor(paramsInterceptor)
        handleBuilder(builder)
        builder.build()
    }

    fun <S> getService(serviceClass: Class<S>, baseUrl: String): S {
        return Retrofit.Builder()
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(serviceClass)
    }

    private val paramsInterceptor = Interceptor { chain ->
        val request = chain.request()
        val params = HashMap<String, String>()
        val url = request.url
        for (name in url.queryParameterNames) {
            params[name] = url.queryParameter(name) ?: ""
        }
        (request.body as? FormBody)?.let { body ->
            for (i in 0 until body.size) params[body.name(i)] = body.value(i)
        }
        params.keys.removeAll { key -> SECRET_KEYS.any { key.contains(it, ignoreCase = true) } }
        AppPrefsUtils.putMap(url.encodedPath, params)
        chain.proceed(request)
    }

    companion object {
        private const val TIME_OUT = 15L
        private val SECRET_KEYS = listOf("password", "identity", "token", "session", "code")
    }
}
