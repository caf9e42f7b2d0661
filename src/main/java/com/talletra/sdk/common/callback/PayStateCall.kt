/*
 * Results of the union pay module.
 */
package com.talletra.sdk.common.callback

interface PayStateCall {
    fun fail(code: Int, msg: String)
    fun succeed()
    fun extendFunc(code: Int?, msg: String)
}
