/*
 * Handles the case where the RespModel config cannot be loaded: it shows a data-error toast and
 * reports failure code 1001 with a localised message through the SDK callback.
 */
package com.obrelin.login.business.login

import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.login.R
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack
import com.obrelin.provider.common.getSdkString

/**
 * 获取 [RespModel][com.obrelin.base.bean.RespModel] 失败的兜底：弹 Toast 提示用户数据异常，
 * 同时回 SDK 1001 + 本地化文案。传入的 [code]/[message] 不使用。
 */
suspend fun showLocalServiceError(code: Int, message: String) {
    ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
    CallBack.sdkCallback?.loginFail(
        ProviderConstant.LOGIN_FAILED_SERVER,
        getSdkString(R.string.ds_sdk_local_service_failed),
    )
}
