package com.obrelin.login.business.net

import com.obrelin.base.bean.BaseEncryption
import com.obrelin.base.net.ApiResponseAuxiliary
import com.obrelin.login.business.bean.TimeEntity

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 接口管理类
 */
interface ApiService {
    /**
     * 获取服务器时间
     */
    @GET("/server/ts")
    suspend fun serverTime(): ApiResponseAuxiliary<TimeEntity>

    /**
     * 获取秘钥
     */
    @GET("/keys/v3")
    suspend fun getKeys(
        @Query("clientId") clientId: String
    ): BaseEncryption

    /**
     * 获取配置
     */
    @GET("/v2/config")
    suspend fun getConfig(
        @Query("version") version: String,
        @Query("client_id") clientId: String,
        @Query("pack_key") packKey: String,
        @Query("os") os: String
    ): BaseEncryption

    /**
     * 获取字典
     */
    @FormUrlEncoded
    @POST("/dict/client")
    suspend fun getDictionary(
        @Field("version") version: Int
    ): BaseEncryption

    /**
     * 登录，可自动注册
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token")
    suspend fun loginAutoRegister(
        @Field("principal") principal: String,
        @Field("clientId") clientId: String,
        @Field("packKey") packKey: String,
        @Field("type") type: String,
        @Field("autoRegister") autoRegister: Boolean,
        @Field("identity") identity: String
    ): BaseEncryption

    /**
     * 按类型和凭证登录
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token")
    suspend fun loginByIdentity(
        @Field("clientId") clientId: String,
        @Field("packKey") packKey: String,
        @Field("type") type: String,
        @Field("identity") identity: String
    ): BaseEncryption

    /**
     * 按账号登录
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token")
    suspend fun passwordLogin(
        @Field("clientId") clientId: String,
        @Field("packKey") packKey: String,
        @Field("principal") principal: String,
        @Field("type") type: String,
        @Field("identity") identity: String
    ): BaseEncryption

    /**
     * 按账号登录
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token")
    suspend fun transferLogin(
        @Field("clientId") clientId: String,
        @Field("packKey") packKey: String,
        @Field("principal") principal: String,
        @Field("identity") identity: String,
        @Field("type") type: String
    ): BaseEncryption

    /**
     * 查询账号注销信息
     */
    @FormUrlEncoded
    @POST("/account/canceled/info")
    suspend fun canceledInfo(
        @Field("clientId") clientId: String,
        @Field("principal") principal: String,
        @Field("type") type: String
    ): BaseEncryption

    /**
     * 快速注册
     */
    @GET("/api/user/newquickReg")
    suspend fun quickRegister(
        @Query("client_id") clientId: String,
        @Query("pack_key") packKey: String,
        @Query("pid") pid: String,
        @Query("version") version: String
    ): BaseEncryption

    /**
     * 手机号快捷登录
     */
    @GET("/api/oauth/sms_code_send")
    suspend fun sendLoginSmsCode(
        @Query("phone") phone: String,
        @Query("client_id") clientId: String,
        @Query("pack_key") packKey: String,
        @Query("is_demo") isDemo: String
    ): BaseEncryption

    /**
     * 手机号快捷登录
     */
    @FormUrlEncoded
    @POST("/V201601/Sms/login")
    suspend fun smsLogin(
        @Field("mobile") mobile: String,
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("mobile_check") isMobileCheck: Boolean
    ): BaseEncryption

    /**
     * 发送手机重置密码验证码
     */
    @FormUrlEncoded
    @POST("/V201601/Sms/resetpwd")
    suspend fun sendResetPwdSms(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("mobile") mobile: String,
        @Field("is_demo") isDemo: String
    ): BaseEncryption

    /**
     * 校验手机重置密码验证码
     */
    @FormUrlEncoded
    @POST("/V201601/Sms/resetpwdCodeCheck")
    suspend fun checkResetPwdSms(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("mobile") mobile: String,
        @Field("code") code: String
    ): BaseEncryption

    /**
     * 通过手机验证码重置密码
     */
    @FormUrlEncoded
    @POST("/V201601/User/resetpwd")
    suspend fun resetPwdByPhone(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("password") password: String
    ): BaseEncryption

    /**
     * 用户sessionKey校验
     */
    @FormUrlEncoded
    @POST("/v2/oauth/session")
    suspend fun checkSession(
        @Field("clientId") clientId: String,
        @Field("access_token") accessToken: String
    ): BaseEncryption

    /**
     * 绑定手机号
     */
    @GET("/api/user/bindPhone")
    suspend fun bindPhoneWithSign(
        @Query("phone") phone: String,
        @Query("access_token") accessToken: String,
        @Query("code") code: String,
        @Query("client_id") clientId: String,
        @Query("sign") sign: String
    ): BaseEncryption

    //*******************************************************************
    //******************************密保********************************
    //*******************************************************************
    /**
     * 获取密保问题
     */
    @FormUrlEncoded
    @POST("/api/getQuestionByUsername")
    suspend fun getQuestion(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("username") username: String,
        @Field("lang") lang: String
    ): BaseEncryption

    /**
     * 校验密保答案是否匹配
     */
    @FormUrlEncoded
    @POST("/api/verifyQuestionAnswer")
    suspend fun verifyQuestionAnswer(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("username") username: String,
        @Field("answer") answer: String
    ): BaseEncryption

    /**
     * 校验用户名是否存在
     */
    @FormUrlEncoded
    @POST("/api/verifyUsername")
    suspend fun verifyUsername(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("username") username: String
    ): BaseEncryption

    /**
     * 密保问题修改密码(客户端密保问题忘记密码)
     */
    @FormUrlEncoded
    @POST("/api/resetpwdByquestion")
    suspend fun resetPwdByQuestion(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("username") username: String,
        @Field("answer") answer: String,
        @Field("password") password: String
    ): BaseEncryption

    //*******************************************************************
    //******************************邮箱********************************
    //*******************************************************************

    /**
     *图形验证码接口
     */
    @FormUrlEncoded
    @POST("/account/code/img")
    suspend fun getImageCode(
        @Field("purpose") purpose: String
    ): BaseEncryption

    /**
     *  发送邮箱验证码
     */
    @FormUrlEncoded
    @POST("/api/sendMailCode")
    suspend fun sendMailCode(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("is_demo") isDemo: String,
        @Field("lang") lang: String
    ): BaseEncryption

    /**
     * 校验验证码是否一致（登录前）
     */
    @FormUrlEncoded
    @POST("/api/verifyMailCode")
    suspend fun verifyMailCode(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("code") code: String
    ): BaseEncryption

    /**
     * 校验注册邮箱验证码
     */
    @FormUrlEncoded
    @POST("/api/verifyRegisterMailCode")
    suspend fun verifyRegisterMailCode(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("code") code: String
    ): BaseEncryption

    /**
     * 重置密码通过邮箱验证码
     */
    @FormUrlEncoded
    @POST("/api/resetpwdByEmail")
    suspend fun resetPwdByEmail(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("code") code: String,
        @Field("password") password: String
    ): BaseEncryption

    /**
     * 邮箱注册
     */
    @FormUrlEncoded
    @POST("/register/email")
    suspend fun registerByEmail(
        @Field("clientId") clientId: String,
        @Field("packKey") packKey: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("code") code: String,
        @Field("lang") lang: String
    ): BaseEncryption

    //*******************************************************************
    //******************************游客********************************
    //*******************************************************************

    /**
     * 查询游客剩余可解除托管的次数
     */
    @FormUrlEncoded
    @POST("/account/remain/play/guest")
    suspend fun guestRemainPlay(
        @Field("access_token") accessToken: String
    ): BaseEncryption

    /**
     * 发送绑定邮箱验证码
     */
    @FormUrlEncoded
    @POST("/v2/account/guest/email-code")
    suspend fun sendGuestMailCode(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("is_demo") isDemo: String,
        @Field("lang") lang: String,
        @Field("verifyToken") verifyToken: String,
        @Field("verifyCode") verifyCode: String
    ): BaseEncryption

    /**
     * 校验游客账号操作的邮箱验证码
     */
    @FormUrlEncoded
    @POST("/v2/account/guest/email-code/check")
    suspend fun checkGuestMailCode(
        @Field("client_id") clientId: String,
        @Field("pack_key") packKey: String,
        @Field("email") email: String,
        @Field("code") code: String
    ): BaseEncryption

    /**
     * 发送短信验证码
     */
    @FormUrlEncoded
    @POST("/account/code/sms")
    suspend fun sendSmsCode(
        @Field("phone") phone: String,
        @Field("purpose") purpose: String,
        @Field("is_demo") isDemo: Int,
        @Field("access_token") accessToken: String
    ): BaseEncryption

    /**
     * 发送注册邮箱验证码
     */
    @FormUrlEncoded
    @POST("/v2/register/email-code")
    suspend fun sendRegisterMailCode(
        @Field("email") email: String,
        @Field("clientId") clientId: String,
        @Field("packKey") packKey: String,
        @Field("isDemo") isDemo: Int,
        @Field("verifyToken") verifyToken: String,
        @Field("verifyCode") verifyCode: String,
        @Field("lang") lang: String
    ): BaseEncryption

    /**
     * 游客绑定邮箱账号
     */
    @FormUrlEncoded
    @PATCH("/account/guest/email")
    suspend fun upgradeGuestByMail(
        @Field("email") email: String,
        @Field("pack_key") packKey: String,
        @Field("access_token") accessToken: String,
        @Field("code") code: String,
        @Field("password") password: String,
        @Field("verifyToken") verifyToken: String,
        @Field("verifyCode") verifyCode: String
    ): BaseEncryption

    /**
     * 绑定手机号到账号
     */
    @FormUrlEncoded
    @POST("/account/phone")
    suspend fun bindPhone(
        @Field("phone") phone: String,
        @Field("code") code: String,
        @Field("access_token") accessToken: String
    ): BaseEncryption

    /**
     * 恢复注销中的账号
     */
    @FormUrlEncoded
    @POST("/account/recover")
    suspend fun recoverAccount(
        @Field("uid") uid: String,
        @Field("clientId") clientId: String,
    ): BaseEncryption

    /**
     * 同步游客本次游戏剩余时长
     */
    @FormUrlEncoded
    @POST("/account/sync/play/guest")
    suspend fun syncGuestPlayTime(
        @Field("access_token") accessToken: String,
        @Field("leftTime") leftTime: Long
    ): BaseEncryption

    //*******************************************************************
    //*******************************未成年人************************************
    //*******************************************************************

    /**
     * 查询用户实名信息
     */
    @FormUrlEncoded
    @POST("/nppa/authentication/query")
    suspend fun queryRealName(
        @Field("access_token") accessToken: String,
        @Field("clientId") clientId: String
    ): BaseEncryption

    /**
     * 实名
     */
    @FormUrlEncoded
    @PATCH("/nppa/authentication/check")
    suspend fun checkRealName(
        @Field("clientId") clientId: String,
        @Field("accessToken") accessToken: String,
        @Field("idCard") idCard: String,
        @Field("realName") realName: String
    ): BaseEncryption

    /**
     * 请求未成年防沉迷信息
     */
    @FormUrlEncoded
    @POST("/account/remain/play")
    suspend fun minorRemainPlay(
        @Field("access_token") accessToken: String
    ): BaseEncryption

    /**
     * 未成年人防沉迷心跳
     */
    @FormUrlEncoded
    @PATCH("/nppa/idle")
    suspend fun reportIdle(
        @Field("clientId") clientId: String,
        @Field("accessToken") accessToken: String,
        @Field("guest") guest: Int
    ): BaseEncryption

    /**
     * 查询用户信息
     */
    @GET("/Oauth/User/detail")
    suspend fun userDetail(
        @Query("access_token") accessToken: String
    ): BaseEncryption

    /**
     * 设备游客账号查询
     */
    @FormUrlEncoded
    @POST("/v2/account/guest/check")
    suspend fun checkGuest(
        @Field("clientId") clientId: String,
        @Field("identity") identity: String
    ): BaseEncryption

    /**
     * 游客绑定手机号账号
     */
    @FormUrlEncoded
    @PATCH("/account/guest/phone")
    suspend fun upgradeGuestByPhone(
        @Field("phone") phone: String,
        @Field("pack_key") packKey: String,
        @Field("access_token") accessToken: String,
        @Field("code") code: String,
        @Field("credentials") credentials: String
    ): BaseEncryption
}
