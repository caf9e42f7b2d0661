/*
 * The session reply of the token endpoints (app_session, access_token): the base library's
 * LoginSucceedData.
 */
package com.obrelin.login.business.bean

typealias UserAuth = com.obrelin.base.bean.LoginSucceedData
