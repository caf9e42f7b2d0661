package com.obrelin.base.bean

/** SDK configuration (GET /v2/config, decoded). realtime = server time in seconds. */
data class RespModel(
    var common_config: CommonConfig = CommonConfig(),
    var pnvs_key: String? = null,
    var realtime: Long = 0,
)

/** Server switches; 1 = on unless noted. */
data class CommonConfig(
    var guest_upgrade_reset_guest: Int = 0,
    var config_enable_upgradeGuest_login: Int = 0,
    var enable_transfer_code: Int = 0,
    /** 1 = phone registration, else mail. */
    var config_register_type: Int = 0,
    /** 0 = guests may not pay. */
    var guest_pay: Int = 1,
    var force_realname: Int = 0,
    var time_limit_minor: Int = 0,
    /** 0 = no guest time limit. */
    var time_limit_guest: Int = 0,
    var need_bind_phone: Int = 0,
    /** Days between guest-upgrade tips, 0 = every time. */
    var guest_upgrade_day: Int = 0,
    var enable_sms_reset_password: Int = 0,
    var config_enable_security_question: Int = 0,
    var config_enable_customer_service: Int = 0,
    var config_enable_account_cancellation: Int = 0,
    /** Third-party sign-in shown on the login screens and in account management. */
    var config_enable_google_login: Int = 0,
    var config_enable_facebook_login: Int = 0,
    var config_enable_line_login: Int = 0,
    var config_enable_x_login: Int = 0,
    var config_enable_google_play_login: Int = 0,
    var config_enable_wx_login: Int = 0,
)
