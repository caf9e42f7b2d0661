/*
 * Shows the account security settings as a list of rows for phone, email, password change and
 * account cancellation, and fills the phone and email rows from the server. initView builds the
 * rows and calls loadData, which requests safeStatus. parseBindState turns the reply into a
 * CenterBindStateModel, and updateBindItems then asks for the mail and phone status to fill those
 * rows. loadState and bindState are shared by the click handlers, which retry, ignore the tap or
 * open a bind flow depending on them. setListener must be called before a successful load while
 * CenterState is pending.
 */
package com.obrelin.model.center.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LYSDKUtils
import com.obrelin.base.utils.ToastUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.adapter.SafeAdapter
import com.obrelin.model.center.model.CenterBindStateModel
import com.obrelin.model.center.model.CenterCommonModel
import com.obrelin.model.center.model.CenterResultModel
import com.obrelin.model.center.network.CenterRepository
import com.obrelin.model.center.network.CenterState
import com.obrelin.model.center.network.handleResponse
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.isPhoneConfig
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class SafeSettingFragment : BaseDialogFragment() {

    private var recyclerView: RecyclerView? = null
    /**
     * Starts as LOADING, so taps on the phone and email rows fall into the empty else branch of
     * onSafeItemClick until the first request resolves.
     */
    private var loadState = LoadState.LOADING
    /**
     * Once set, finishLoading keeps the state LOADED after later failures, so earlier bind data
     * stays usable.
     */
    private var bindState: CenterBindStateModel? = null
    /**
     * Only read after a successful load while CenterState is pending; reading it before
     * setListener throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: () -> Unit

    companion object {
        fun newInstance(): SafeSettingFragment {
            return SafeSettingFragment().apply {
                // The dialog is shown only when an activity is present; otherwise the returned
                // instance is never shown.
                BaseConstance.activity?.also {
                    this.show(it.fragmentManager, "javaClass")
                }
            }
        }
    }

    override fun onDestroyView() {
        // After this, safeAdapter() returns null, so row updates from requests still running do
        // nothing.
        recyclerView = null
        super.onDestroyView()
    }

    fun setBindState(bindState: CenterBindStateModel?) {
        this.bindState = bindState
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun layoutId(): Int = R.layout.ds_center_safe_layout

    override fun initView(view: View) {
        val lyAppBar = view.findViewById<LyAppBar>(R.id.lyCenter_safe_bar)
        recyclerView = view.findViewById(R.id.ds_center_safe_rv)
        lyAppBar.setBackClick { dismiss() }
        lyAppBar.setCloseClick { DialogManager.getInstance().finishAllDialog() }
        lyAppBar.setTitle(FormatUtils.formatShowString("SDK_USERCENTER_SETSAFE", R.string.ds_center_item_safe))
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        val commonModels = mutableListOf<CenterCommonModel>()
        if (isPhoneConfig()) {
            commonModels.add(CenterCommonModel(0, FormatUtils.formatShowString("login_button_account_safe_phone", R.string.login_button_account_safe_phone)))
        }
        commonModels.add(CenterCommonModel(1, FormatUtils.formatShowString("SDK_GLOBLE_SECURITYEMAIL", R.string.login_button_account_safe_mail)))
        // Login types 0 to 4 always get the password row; any other type gets it only when
        // BaseConstance.isBind() is true.
        when (BaseConstance.user_login_type) {
            0, 1, 2, 3, 4 -> commonModels.add(CenterCommonModel(2, FormatUtils.formatShowString("SDK_GLOBLE_CHANGEPWD", R.string.ds_center_change_password), 0, ""))
            else -> {
                if (BaseConstance.isBind()) {
                    commonModels.add(CenterCommonModel(2, FormatUtils.formatShowString("SDK_GLOBLE_CHANGEPWD", R.string.ds_center_change_password), 0, ""))
                }
            }
        }
        // A null config or any value other than exactly 1 leaves out the cancellation row.
        val accountCancellation = BaseConstance.respModel?.common_config?.config_enable_account_cancellation
        if (accountCancellation == 1) {
            commonModels.add(CenterCommonModel(3, FormatUtils.formatShowString("SDK_SAFESET_ACCOUNTCANCELLATION", R.string.ds_center_account_logout), 0, ""))
        }
        val safeAdapter = SafeAdapter(commonModels)
        recyclerView?.adapter = safeAdapter
        safeAdapter.setOnItemClickListener(object : LYBaseHolder.OnItemClickListener<CenterCommonModel> {
            override fun onItemClick(holder: LYBaseHolder?, position: Int, itemData: CenterCommonModel) {
                // Routing uses the row id in field type, not the adapter position, so the rows
                // below shift without breaking routing when the phone row is missing.
                when (itemData.type) {
                    0, 1 -> onSafeItemClick(itemData.type)
                    2 -> requestChangePassword()
                    3 -> AccountCancelFragment.newInstance()
                }
            }
        })
        loadData(true)
    }

    private fun onSafeItemClick(rowType: Int) {
        when (this.loadState) {
            // In the FAILED state, a tap with network available reloads with loading text; with no
            // network it only shows a toast.
            SafeSettingFragment.LoadState.FAILED -> if (!isNoNetwork()) {
                loadData(true)
            } else {
                ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
            }
            SafeSettingFragment.LoadState.LOADED -> {
                // If the state is LOADED but there is no bind state, the tap is silently ignored.
                val model = bindState ?: return
                if (0 == rowType) {
                    // A value of 1 opens PhoneChangeHelper, and any other value opens
                    // PhoneBindHelper. The email branch works the same way, and each onFinish
                    // reloads with show false so the rows keep their text.
                    if (1 == model.bindMobile) {
                        PhoneChangeHelper.instance().onFinish { loadData(false) }
                    } else {
                        PhoneBindHelper.instance().onFinish { loadData(false) }
                    }
                } else if (1 == model.bindEmail) {
                    MailChangeHelper.instance().onFinish { loadData(false) }
                } else {
                    MailBindHelper.instance().onFinish { loadData(false) }
                }
            }
            else -> {
            }
        }
    }

    private fun requestChangePassword() {
        if (isNoNetwork()) {
            ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
            return
        }
        // The progress dialog opens before the request, and onFail cancels it before handling the
        // code.
        UiUtils.getDialog().show()
        lyLaunch(Dispatchers.Main) {
            CenterRepository.getInstance().securityCheck().handleResponse(onFail = { resultCode ->
                        UiUtils.getDialog().cancel()
                        when (resultCode) {
                            // Code 1103 opens SetPasswordDialogFragment; any other code shows a
                            // toast only when isErrorToShow allows it.
                            ProviderConstant.ERROR_PASSWORD_DEFAULT -> {
                                SetPasswordDialogFragment().show(fragmentManager, "javaClass")
                            }
                            else -> {
                                if (isErrorToShow(resultCode)) {
                                    ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
                                }
                            }
                        }
                    }, onSuccess = {
                        VerifyPasswordDialogFragment().show(fragmentManager, "javaClass")
                    })
        }
    }

    private fun parseBindState(res: CenterResultModel): CenterBindStateModel? {
        val data = res.data
        // Null is returned for blank data, text that is not JSON, or JSON with neither key; one
        // key is enough. format then parses the original string again.
        if (data.isBlank()) {
            return null
        }
        val dataJson = runCatching { JSONObject(data) }.getOrNull() ?: return null
        if (!dataJson.has("bindEmail") && !dataJson.has("bindMobile")) {
            return null
        }
        return CenterBindStateModel().apply {
            format(data)
        }
    }

    private suspend fun updateBindItems(bindState: CenterBindStateModel) {
        val adapter = safeAdapter() ?: return
        val bindMailTip = FormatUtils.formatShowString("SDK_SAFESET_BINDEMAIL", R.string.ds_center_bind_mail_tips_text)
        val bindPhoneTip = FormatUtils.formatShowString("SDK_GLOBLE_BINDPHONE", R.string.ds_center_bind_phone_tips_text)
        // Any bindEmail value other than 1 shows the bind prompt. A value of 1 shows loading text
        // and fetches the address. A failure with code 0 leaves the loading text in place.
        if (1 != bindState.bindEmail) {
            adapter.updateValue(bindMailTip, 1)
        } else {
            adapter.updateValue(loadingText(), 1)
            CenterRepository.getInstance().fetchBindEmail().handleResponse(onFail = { code ->
                        if (0 != code) {
                            adapter.updateValue(bindMailTip, 1)
                        }
                    }, onSuccess = { mailRes ->
                        adapter.updateValue(FormatUtils.formatMail(mailRes.data), 1)
                    })
        }
        // The email row is always handled first; the phone row is skipped when the phone config is
        // off.
        if (!isPhoneConfig()) {
            return
        }
        if (1 != bindState.bindMobile) {
            adapter.updateValue(bindPhoneTip, 0)
        } else {
            adapter.updateValue(loadingText(), 0)
            CenterRepository.getInstance().fetchBindPhone().handleResponse(onFail = { code ->
                        if (0 != code) {
                            adapter.updateValue(bindPhoneTip, 0)
                        }
                    }, onSuccess = { phoneRes ->
                        adapter.updateValue(FormatUtils.formatPhone(phoneRes.data), 0)
                    })
        }
    }

    private fun loadData(show: Boolean) {
        // Code -1 with toast false never shows a toast, even though isErrorToShow would allow it
        // offline.
        if (isNoNetwork()) {
            finishLoading(-1, false)
            return
        }
        // With show false, the current state and row texts are kept during background reloads.
        if (show) {
            this.loadState = LoadState.LOADING
            showLoadingText(loadingText())
        }
        lyLaunch(Dispatchers.Main) {
            CenterRepository.getInstance().safeStatus().handleResponse(onFail = { resultCode ->
                        if (resultCode != 0) {
                            finishLoading(resultCode, true)
                        } else if (this@SafeSettingFragment.loadState != LoadState.LOADED) {
                            finishLoading(-2, true)
                        }
                    }, onSuccess = { res ->
                        val model = parseBindState(res)
                        if (model == null) {
                            // An unusable reply counts as -2, which always shows a toast.
                            finishLoading(-2, true)
                            return@handleResponse
                        }
                        setBindState(model)
                        loadState = SafeSettingFragment.LoadState.LOADED
                        updateBindItems(model)
                        CenterState.apply {
                            if (isPending()) {
                                // The flag is cleared before the call, so each pending mark fires
                                // the listener only once.
                                setPending(false)
                                listener()
                            }
                        }
                    })
        }
    }

    private fun safeAdapter(): SafeAdapter? {
        return recyclerView?.adapter as? SafeAdapter
    }

    private fun finishLoading(resultCode: Int, toast: Boolean) {
        // With earlier bind data, a failure keeps LOADED. Without it, the state becomes FAILED and
        // both rows show the request string, so the next tap retries.
        if (this.bindState != null) {
            this.loadState = LoadState.LOADED
        } else {
            this.loadState = LoadState.FAILED
            showLoadingText(FormatUtils.getRequestString())
        }
        if (toast && isErrorToShow(resultCode)) {
            ToastUtils.showShortMain(FormatUtils.getDataErrorToast())
        }
    }

    private fun showLoadingText(text: String) {
        safeAdapter()?.apply {
            updateValue(text, 0)
            updateValue(text, 1)
        }
    }

    private fun isErrorToShow(resultCode: Int): Boolean {
        // Code -2 always shows a toast and -1 only when the network is down; -21 and every other
        // code stay silent.
        return when (resultCode) {
            -21 -> false
            -2 -> true
            -1 -> !LYSDKUtils.isNetWorkAvailable(BaseConstance.activity)
            else -> false
        }
    }

    private fun isNoNetwork(): Boolean {
        // With no activity, the network counts as available and requests go ahead.
        val activity = BaseConstance.activity ?: return false
        return !LYSDKUtils.isNetWorkAvailable(activity)
    }

    private fun loadingText(): String {
        // Falls back to an empty string when there is no activity.
        return BaseConstance.activity?.getString(R.string.ds_sdk_text_loading) ?: ""
    }

    private enum class LoadState {
        LOADING, FAILED, LOADED
    }
}
