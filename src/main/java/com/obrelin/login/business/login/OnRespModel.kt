/*
 * Finishes SDK initialisation once the RespModel config arrives, then resumes the login work that
 * was waiting for it.
 */
package com.obrelin.login.business.login

import com.obrelin.base.bean.RespModel
import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.SdkManagerApi
import com.obrelin.login.business.common.LoginState
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.call.CallBack

/**
 * [RespModel] 获取成功后的处理：
 *  1. 通过 SDK 回调通知初始化成功；
 *  2. 把配置写进 [BaseConstance.respModel]；
 *  3. 通过 [LoginState] 重置步骤和 pending 标志；
 *  4. 交给 [LoginHelper.handleLoginType] 继续处理 [code]/[value]；
 *  5. 通过 [SdkManagerApi] 消费 pending 登录请求。
 */
suspend fun onRespModel(model: RespModel, code: Int, value: Any?) {
    CallBack.sdkCallback?.initSuccess(null, null)
    // The config is stored before handleLoginType and consumePendingLogin run, so both see it;
    // handleUserDetail reads common_config from here.
    BaseConstance.respModel = model
    LoginState.step = 0
    LoginState.pending = false
    LoginHelper.handleLoginType(code, value)
    // The safe cast gives null when innerCallBack is not an SdkManagerApi, and then no pending
    // login is consumed.
    (ProviderConstant.innerCallBack as? SdkManagerApi)?.consumePendingLogin()
}
