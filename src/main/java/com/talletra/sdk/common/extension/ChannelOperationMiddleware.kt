/*
 * Runs a named channel operation; the answer is text or null.
 */
package com.talletra.sdk.common.extension

interface ChannelOperationMiddleware {
    fun channelOperation(operation: Any, params: Any?): String?
}
