/*
 * A guest's remaining play time in seconds, when to warn and how often to report it; reply of
 * POST /account/remain/play/guest.
 */
package com.obrelin.login.business.bean

data class GuestPlayTime(
    var leftTime: Long = 3600,
    var tipsTime: Long = 600,
    var syncTime: Long = 10
)
