/*
 * Declares the Retrofit endpoints for account-center features: email and SMS codes, phone and
 * email binding, channel links, devices, security and real-name info, passwords, orders and
 * transfer codes. Every call suspends and returns a BaseEncryption.
 */
package com.obrelin.model.center.network

import com.obrelin.base.bean.BaseEncryption
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CenterService {
    @FormUrlEncoded
    @POST("/account/code/email")
    suspend fun sendMailCode(
        @Field("access_token") access_token: String,              //登录 请求的token
        @Field("email") mail: String,                             //邮箱地址
        @Field("lang") lang: String,                             //国家码 如 cn
        @Field("purpose") purpose: String,
        @Field("is_demo") is_demo: String
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/account/email")
    suspend fun bindMail(
        @Field("access_token") accessToken: String,              //登录 请求的token
        @Field("email") mail: String,                             //邮箱地址
        @Field("code") code: String                              //验证码
    ): BaseEncryption

    /**
     * DELETE carries its arguments as query parameters. The key here is accessToken, where POST
     * calls use access_token, and keys must match the server exactly.
     */
    @DELETE("/account/code/email")
    suspend fun checkMailCode(
        @Query("accessToken") accessToken: String,
        @Query("email") mail: String,
        @Query("code") code: String,
        @Query("purpose") purpose: String
    ): BaseEncryption

    @GET("/account-center/email")
    suspend fun getBindEmail(@Query("accessToken") accessToken: String): BaseEncryption

    @FormUrlEncoded
    @POST("/account/code/sms")
    suspend fun sendSmsCode(
        @Field("access_token") accessToken: String,              //登录 请求的token
        @Field("phone") phone: String,                                   //电话号码
        @Field("purpose") purpose: String,
        @Field("is_demo") is_demo: String
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/account/phone")
    suspend fun bindPhone(
        @Field("access_token") accessToken: String,              //登录 请求的token
        @Field("phone") phone: String,                                   //电话号码
        @Field("code") code: String                                   //短信验证码
    ): BaseEncryption

    @DELETE("/account/code/sms")
    suspend fun checkSmsCode(
        @Query("code") code: String,
        @Query("phone") phone: String,
        @Query("purpose") purpose: String
    ): BaseEncryption

    @GET("/account-center/mobile")
    suspend fun getBindPhone(@Query("accessToken") accessToken: String): BaseEncryption

    @GET("/channel/links")
    suspend fun getChannelLinks(@Query("accessToken") accessToken: String): BaseEncryption

    @FormUrlEncoded
    @POST("/channel/link")
    suspend fun linkChannel(
        @Field("client_id") client_id: String,
        @Field("pack_key") pack_key: String,
        @Field("access_token") access_token: String,
        @Field("channel") channel: String,
        @Field("login_info") login_info: String
    ): BaseEncryption

    /**
     * limit is an Int and is sent as its decimal text.
     */
    @GET("/device/list")
    suspend fun getDevices(
        @Query("accessToken") accessToken: String,
        @Query("limit") limit: Int,
        @Query("lang") lang:String
    ): BaseEncryption

    @GET("/account-center/security-home")
    suspend fun getSecurityHome(@Query("accessToken") accessToken: String): BaseEncryption

    @GET("/account-center/real-name")
    suspend fun getRealName(@Query("accessToken") accessToken: String): BaseEncryption

    @GET("/account-center/is-password-reset")
    suspend fun isPasswordReset(@Query("accessToken") accessToken: String): BaseEncryption

    @FormUrlEncoded
    @POST("/account-center/password")
    suspend fun setPassword(
        @Field("accessToken") accessToken: String,
        @Field("password") password: String
    ): BaseEncryption

    @FormUrlEncoded
    @POST("/account-center/verification-password")
    suspend fun verifyPassword(
        @Field("accessToken") accessToken: String,
        @Field("password") password: String
    ): BaseEncryption

    @GET("/account-center/orders")
    suspend fun getOrders(@Query("accessToken") accessToken: String,@Query("appId") appId: String): BaseEncryption

    /**
     * No token is sent here. The order number fills {outTradeNo} in the path, and Retrofit
     * URL-encodes it.
     */
    @GET("/account-center/orders/{outTradeNo}")
    suspend fun getOrder(@Path("outTradeNo") orderId: String): BaseEncryption

    /**
     * Unlike most endpoints here, this one uses the camelCase form keys clientId and accessToken.
     */
    @FormUrlEncoded
    @POST("/account/transfer-code/get")
    suspend fun getTransferCode(
        @Field("clientId") clientId: String,
        @Field("accessToken") accessToken: String
    ): BaseEncryption

    @GET("/account-center/home")
    suspend fun getHome(@Query("accessToken") accessToken: String): BaseEncryption

    @GET("/account-center/balance")
    suspend fun balance(@Query("accessToken") accessToken: String): BaseEncryption

    @GET("/account-center/notice")
    suspend fun notice(@Query("accessToken") accessToken: String, @Query("lang") lang: String): BaseEncryption

    @FormUrlEncoded
    @POST("/account-center/cancellation")
    suspend fun cancellation(@Field("accessToken") accessToken: String): BaseEncryption
}
