/*
 * URI-encodes the string with Uri.encode before storing it in params as attach.
 */
package com.talletra.sdk.common.event

import android.net.Uri

import java.util.LinkedHashMap

internal class ChannelWPayAttachPut(val params: LinkedHashMap<String, String>) : (String) -> Unit {
    override fun invoke(value: String) {
        params.put("attach",Uri.encode(value))
    }

}
