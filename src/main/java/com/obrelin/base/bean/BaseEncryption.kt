package com.obrelin.base.bean

/** Raw reply of an encoded endpoint: res = LYSDKLayoutTool.e(json), len = its byte length. */
data class BaseEncryption(
    var res: String? = null,
    var len: Long? = null,
)
