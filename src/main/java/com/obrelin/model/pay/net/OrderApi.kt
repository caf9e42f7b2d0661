/*
 * Declares the Retrofit call that posts a game order as a form-encoded body, one field per
 * parameter, and suspends until the BaseEncryption response is parsed.
 */
package com.obrelin.model.pay.net

import com.obrelin.base.bean.BaseEncryption

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface OrderApi {
    /**
     * The Field names are the wire names the server receives; renaming a Kotlin parameter leaves
     * the request unchanged.
     */
    @POST("/V201601/Order/game")
    @FormUrlEncoded
    suspend fun order(
        @Field("access_token") accessToken: String,
        @Field("pack_key") packKey: String,
        @Field("amount") amount: Int,
        @Field("app_order_id") appOrderId: String,
        @Field("app_uid") appUid: String,
        @Field("product_id") productId: String,
        @Field("product_name") productName: String,
        @Field("app_username") appUsername: String,
        @Field("is_oversea") isOversea: Int,
        @Field("notify_uri") notifyUri: String,
        @Field("verification_mode") verificationMode: String,
        @Field("channel") channel: String,
    ): BaseEncryption

    /** The pay types the pay screen offers: data = JSON array of {type, name}. */
    @GET("/V201601/Order/payTypes")
    suspend fun payTypes(
        @Query("access_token") accessToken: String,
        @Query("pack_key") packKey: String,
    ): BaseEncryption
}
