/*
 * Entry of the user-center module, loaded by name (ProviderConstant.centerManager) and called by
 * the channel: opens the user center, answers whether an e-mail is bound, opens the bind-email
 * screen for the game, binds third-party accounts for the login layer, and owns the floating logo
 * whose menu opens the center. Reflection makes a second instance, so state lives in the
 * companion.
 */
package com.obrelin.model.center

import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseCoroutineScope
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.ObservableManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.business.SdkManager
import com.obrelin.model.center.model.CenterBindStateModel
import com.obrelin.model.center.network.CenterRepository
import com.obrelin.model.center.network.handleResponse
import com.obrelin.model.center.ui.BindMailDialog
import com.obrelin.model.center.ui.UserCenterMainFragment
import com.obrelin.model.center.widget.BindMailResult
import com.obrelin.model.center.widget.floatview.FloatLogoController
import com.obrelin.provider.common.call.LYCenterCallBack
import kotlinx.coroutines.Dispatchers

class DSCenterManager : LYCenterCallBack {

    companion object {
        const val EVENT_THIRD_LOGIN_BIND = "EVENT_THIRD_LOGIN_BIND"

        private val manager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DSCenterManager() }
        private val scope = BaseCoroutineScope()
        private var floatLogo: FloatLogoController? = null

        @JvmStatic
        fun getInstance(): DSCenterManager = manager
    }

    fun showUserCenter() {
        val activity = BaseConstance.activity ?: return
        UserCenterMainFragment().show(activity.fragmentManager, "javaClass")
    }

    /**
     * Calls back once with whether the account has an e-mail bound; false when the server cannot
     * tell. [showLoading] shows the loading dialog meanwhile.
     */
    fun checkBindEmail(showLoading: Boolean, callback: (Boolean) -> Unit) {
        scope.lyLaunch(Dispatchers.Main) {
            if (showLoading) UiUtils.getDialog().show()
            var bound = false
            CenterRepository.getInstance().fetchBindState().handleResponse({ if (showLoading) UiUtils.getDialog().cancel() }) {
                bound = CenterBindStateModel().apply { format(it.data) }.bindEmail == 1
            }
            callback(bound)
        }
    }

    /** Opens the bind-email screen; [callback] gets true after a bind, false when it closes otherwise. */
    fun showBindEmail(callback: (Boolean) -> Unit) {
        BindMailResult.setCallback(callback)
        BindMailDialog.show()
    }

    /** Links a third-party account ([type] as in getLoginChannel) with its login [token]. */
    override fun thirdBind(type: Int, token: String) {
        scope.lyLaunch(Dispatchers.Main) {
            CenterRepository.getInstance().bindThird(type, token, SdkManager.getInstance().packKey)
                .handleResponse({ UiUtils.getDialog().cancel() }) {
                    ObservableManager.getInstance().notifyObservers(EVENT_THIRD_LOGIN_BIND, type)
                }
        }
    }

    /** Shows the floating logo over the current activity while a user is logged in. */
    fun showFloatLogo() {
        val activity = BaseConstance.activity ?: return
        if (floatLogo != null) return
        floatLogo = FloatLogoController(activity) { item ->
            when (item) {
                0 -> showUserCenter()
                1 -> hideFloatLogo()
            }
        }.apply { show() }
    }

    fun hideFloatLogo() {
        val logo = floatLogo ?: return
        floatLogo = null
        BaseConstance.activity?.let { logo.destroy(it) }
    }

    /** Closes the center and the logo and logs the user out; the game then asks for a new login. */
    fun logout() {
        DialogManager.getInstance().finishAllDialog()
        hideFloatLogo()
        SdkManager.getInstance().logout()
    }
}
