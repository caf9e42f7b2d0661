/*
 * Process-wide mutable settings; PermissionParam.Builder.setIsComma writes isComma here.
 */
package com.obrelin.permission.ex

object BaseConstance {

    var currentLanguage = "en"
    var isComma = true
}
