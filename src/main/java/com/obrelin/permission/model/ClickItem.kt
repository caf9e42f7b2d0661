/*
 * Serializable agreement entry: the tag addAgreement was given (answered by agreementClick), the
 * display text in content, and an optional color.
 */
package com.obrelin.permission.model

import java.io.Serializable

class ClickItem : Serializable {

    var tag: String? = null
    var content: String? = null
    var color: String? = null

    constructor()

    constructor(tag: String, content: String,color:String? = null) {
        this.tag = tag
        this.content = content
        this.color=color
    }
}
