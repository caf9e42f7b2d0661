/*
 * Success, or failure with a message, as channel init reports it.
 */
package com.talletra.sdk.common.extension

interface CommonStateCall {
    fun fail(msg: String)
    fun succeed()
}
