/*
 * Retrofit client for the account-center endpoints (CenterService) at ProviderConstant.BASE_URL, whose
 * replies are encoded (BaseEncryption). Every request names this device (deviceId, deviceName,
 * sysVersion), which the login-devices list shows. The service is rebuilt when BASE_URL changes
 * (isQA).
 */
package com.obrelin.model.center.network

import android.os.Build
import com.obrelin.base.net.BaseRetrofitClient
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.provider.common.ProviderConstant
import okhttp3.OkHttpClient

object CenterClient : BaseRetrofitClient() {
    override val baseUrl: String
        get() = ProviderConstant.BASE_URL

    override val encryption: Boolean
        get() = true

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.addInterceptor { chain ->
            val request = chain.request()
            val url = request.url.newBuilder()
                .addQueryParameter("deviceId", LYSDKUtils.getDeviceId() ?: "")
                .addQueryParameter("deviceName", Build.MODEL ?: "")
                .addQueryParameter("sysVersion", "Android " + Build.VERSION.RELEASE)
                .build()
            chain.proceed(request.newBuilder().url(url).build())
        }
    }

    private var serviceUrl = ""
    private var cached: CenterService? = null

    val service: CenterService
        @Synchronized get() {
            val url = baseUrl
            if (cached == null || url != serviceUrl) {
                cached = getService(CenterService::class.java, url)
                serviceUrl = url
            }
            return cached!!
        }
}
