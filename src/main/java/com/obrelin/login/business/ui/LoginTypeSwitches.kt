/*
 * Which login types the login screens offer.
 */
package com.obrelin.login.business.ui

import com.obrelin.provider.common.showFbLogin
import com.obrelin.provider.common.showGPLogin
import com.obrelin.provider.common.showGoogleLogin
import com.obrelin.provider.common.showLineLogin
import com.obrelin.provider.common.showWXLogin
import com.obrelin.provider.common.showXLogin

fun isGoogleLoginEnabled() = showGoogleLogin()
fun isFbLoginEnabled() = showFbLogin()
fun isLineLoginEnabled() = showLineLogin()
fun isXLoginEnabled() = showXLogin()
fun isGpLoginEnabled() = showGPLogin()
fun isWxLoginEnabled() = showWXLogin()

fun isGoogleEnabled() = showGoogleLogin()
fun isFbEnabled() = showFbLogin()
fun isLineEnabled() = showLineLogin()
fun isXEnabled() = showXLogin()
fun isGpEnabled() = showGPLogin()
fun isWxEnabled() = showWXLogin()

/** The config has no guest switch: guest login is always offered. */
fun isGuestEnabled() = true
