/*
 * URI-encodes the string with Uri.encode before storing it in params as notifyUri.
 */
package com.talletra.sdk.common.event

import android.net.Uri

import java.util.LinkedHashMap

internal class ChannelWPayNotifyUriPut(val params: LinkedHashMap<String, String>) : (String) -> Unit {
    override fun invoke(value: String) {
        params.put("notifyUri",Uri.encode(value))
    }

}
