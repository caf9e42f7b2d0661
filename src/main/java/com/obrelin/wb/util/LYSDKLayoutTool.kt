/*
 * The SDK's wire and storage encoding: Base64 (no line breaks) of the UTF-8 bytes. Server replies
 * arrive as {"res": e(json), "len": byte length}; login history is stored with e and read back
 * with d(text, 0).
 */
package com.obrelin.wb.util

import java.util.Base64

object LYSDKLayoutTool {

    /** Decodes [text]; [len] is the byte length of the result (0 = whole). Null when undecodable. */
    @JvmStatic
    fun d(text: String, len: Int): String? {
        val bytes = runCatching { Base64.getDecoder().decode(text.trim()) }.getOrNull() ?: return null
        if (len < 0 || len > bytes.size) return null
        val n = if (len == 0) bytes.size else len
        return String(bytes, 0, n, Charsets.UTF_8)
    }

    @JvmStatic
    fun e(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)
}
