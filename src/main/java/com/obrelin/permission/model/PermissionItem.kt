/*
 * Serializable description of one requested permission: its key, a title and explanatory content,
 * each with an optional color string.
 */
package com.obrelin.permission.model

import com.obrelin.permission.ex.PermissionKey
import java.io.Serializable

class PermissionItem : Serializable {

    var permissionKey: PermissionKey? = null
    var content: String? = null
    var title: String? = null
    var titleColor: String? = null
    var contentColor: String? = null

    constructor()

    /**
     * Takes title before content, and each color follows the text it applies to. Omitted colors
     * stay null.
     */
    constructor(permissionKey: PermissionKey, title: String, titleColor: String? = null, content: String, contentColor: String? = null) {
        this.permissionKey = permissionKey
        this.content = content
        this.title = title
        this.titleColor = titleColor
        this.contentColor = contentColor
    }
}
