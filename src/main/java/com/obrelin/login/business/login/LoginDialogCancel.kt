/*
 * Dismisses the dialog held by UiUtils.dialog whenever the nested class's suspend method is
 * called.
 */
package com.obrelin.login.business.login

import com.obrelin.base.utils.UiUtils

class LoginDialogCancel {

    class OnFailure {
        /**
         * 关闭当前弹窗，参数不使用
         */
        suspend fun cancelDialog(cancelType: Int, identity: String) {
            UiUtils.dialog.cancel()
        }
    }
}
