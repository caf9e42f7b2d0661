/*
 * Dismisses the dialog held by UiUtils.dialog whenever the nested class's suspend method is
 * called.
 */
package com.obrelin.login.business.login

import com.obrelin.base.utils.UiUtils

class ly_ds_login3 {

    class ly_ds_login9 {
        /**
         * 关闭当前弹窗，参数不使用
         */
        suspend fun ly_ds_login2(cancelType: Int, identity: String) {
            UiUtils.dialog.cancel()
        }
    }
}
