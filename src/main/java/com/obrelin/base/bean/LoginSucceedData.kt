package com.obrelin.base.bean

/** Token and session answered by a successful login. */
data class LoginSucceedData(
    var access_token: String = "",
    var app_session: String = "",
)
