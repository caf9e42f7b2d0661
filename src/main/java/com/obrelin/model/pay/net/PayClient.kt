/*
 * Retrofit client for the payment endpoints at ProviderConstant.BASE_URL, with encryption set to
 * true and no extra OkHttp setup; its lazily built OrderApi is what PayApiRepository calls.
 */
package com.obrelin.model.pay.net

import com.obrelin.base.net.BaseRetrofitClient
import com.obrelin.provider.common.ProviderConstant
import okhttp3.OkHttpClient

object PayClient : BaseRetrofitClient() {
    override val baseUrl = ProviderConstant.BASE_URL

    override val encryption: Boolean
        get() = true

    override fun handleBuilder(builder: OkHttpClient.Builder) {
    }
    val service: OrderApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getService(OrderApi::class.java, ProviderConstant.BASE_URL)
    }
}
