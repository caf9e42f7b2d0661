/*
 * Decoded reply of the SDK server: code = errno (200 = success), message = errinfo, data = the
 * payload. Repositories turn replies into ApiSuccessResponse or ApiFailedResponse.
 */
package com.obrelin.base.net

import com.obrelin.provider.common.ProviderConstant

open class ApiResponse<T> {
    var code: Int? = null
    var message: String? = null
    var data: T? = null
}

class ApiSuccessResponse<T>(data: T?) : ApiResponse<T>() {
    init {
        this.code = ProviderConstant.SDK_CODE_SUCCESS
        this.data = data
    }
}

/** Client-side codes: -1000 no/failed transport, -1001 timeout, -1002 unreadable reply. */
class ApiFailedResponse<T>(code: Int?, message: String?) : ApiResponse<T>() {
    init {
        this.code = code
        this.message = message
    }
}

/** Plain (not encoded) reply envelope. */
class ApiResponseAuxiliary<T> {
    var errno: Int? = null
    var errinfo: String? = null
    var data: T? = null
}
