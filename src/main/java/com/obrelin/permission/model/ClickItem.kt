/*
 * Serializable agreement entry. addAgreement stores its tag in permissionKey, the display text in
 * content, and an optional color.
 */
package com.obrelin.permission.model

import java.io.Serializable

class ClickItem : Serializable {

    var permissionKey: String? = null
    var content: String? = null
    var color: String? = null

    constructor()

    constructor(permissionKey: String, content: String,color:String? = null) {
        this.permissionKey = permissionKey
        this.content = content
        this.color=color
    }
}
