/*
 * Score request to a channel; takes no input, returns nothing.
 */
package com.talletra.sdk.common.extension

interface ScoreBusinessMiddleware {
    fun score()
}
