/*
 * Process-wide singleton of the current login: credentials, type, code, ticket and play-time
 * records. saveCurrentLogin reads it, so fill it before saving.
 */
package com.obrelin.login.business.common

import com.obrelin.login.business.bean.ChildPlayTime
import com.obrelin.login.business.bean.GuestPlayTime

/**
 *
 * describe 用于存储登陆信息的实体类
 *
 */
object LoginState {
    var isLoggedIn = false //是否已经登陆了
    var userName = "" //用户名
    var password = "" //密码
    var loginType = 1 //登陆类型
    var ticket = "" //ticket
    var loginCode = -2 //登陆code
    var guestPlayTime = GuestPlayTime() //游客未注册时长
    var childPlayTime = ChildPlayTime()
    // handleUserDetail's name for the account name that the history entry saves
    var displayName by ::userName
    var lastAccount = "" //预填账号
    var step = 0 //登陆步骤
    var pending = false //登陆进行中
    // PlayTimeManager's name for childPlayTime
    var childrenPlayTime by ::childPlayTime

    fun getAccountName(): String = userName
}
