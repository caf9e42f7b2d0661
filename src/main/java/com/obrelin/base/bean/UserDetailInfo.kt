package com.obrelin.base.bean

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.UserType

/** User detail (GET /Oauth/User/detail). verify 1 = real-name verified; isUpgrade 1 = upgraded. */
class UserDetailInfo {
    var uid: String? = null
    var id: String? = null
    var name: String = ""
    var phone: String = ""
    var email: String = ""
    var age: Int = 0
    var verify: Int = 0

    @JvmField
    var isUpgrade: Int = 0

    fun isUpgrade(): Int = isUpgrade

    /** The account type this detail was stored with (written beside it by the login flow). */
    fun getUserType(): UserType? = BaseConstance.userType
}
