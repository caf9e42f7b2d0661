/*
 * Lets a channel adjust the pay map; it may return null.
 */
package com.talletra.sdk.common.extension

interface ChannelPayMiddleware {
    fun channelPayParams(params: HashMap<String, String>): HashMap<String, String>?
}
