/*
 * Shows the remembered-account login dialog: it lists stored login history records, lets the user
 * pick one, and logs in with that record's stored password or token. initView binds the views and
 * click handlers, then setupRecordList fills the dropdown adapter and selects a record. Every
 * write to loginHistoryData redraws the account text and type icon through its observable
 * delegate. Login results arrive later as notifyUpdate events, which delete or clear the failing
 * record and move to another login screen when nothing usable remains, always setting the
 * IS_HISTORY_TO_LOGIN preference to true before leaving.
 */
package com.obrelin.login.business.ui

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.ButtonUtils
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.base.utils.UiUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.BaseLoginDialog
import com.obrelin.login.business.abs.handleClose
import com.obrelin.login.business.adapter.LoginRecordAdapter
import com.obrelin.login.business.common.LoginCache
import com.obrelin.login.business.login.LoginRouter
import com.obrelin.login.business.login.LoginService
import com.obrelin.provider.common.clearTokenAndPassword
import com.obrelin.provider.common.click
import com.obrelin.provider.common.deleteHistoryData
import com.obrelin.provider.common.getHistoryData
import com.obrelin.provider.common.isHaveHistoryRecord

import kotlinx.coroutines.Dispatchers

import kotlin.properties.Delegates

class LoginHistoryDialog : BaseLoginDialog() {

    private var rootLayout: RelativeLayout?=null
    private var accountText: TextView?=null
    private var checkTypeIcon: ImageView?=null
    private var recordList: RecyclerView?=null
    /**
     * Assigned only in setupRecordList, after the history check passes; refreshHistoryList and
     * every adapter callback rely on it being set.
     */
    private lateinit var recordAdapter: LoginRecordAdapter

    // Updates the shown account text and login type icon whenever the selected record changes
    private var loginHistoryData: LoginHistoryData? by Delegates.observable<LoginHistoryData?>(null) { _, old, new ->
        new?.let {
            // Types 0 to 4 show the stored username; any other type shows the label FormatUtils
            // returns for that type, so a type 6 record shows getLoginTypeName(6) instead of its
            // username.
            when(it.type){
                0, 1, 2, 3, 4->accountText?.text = it.username
                else->accountText?.text = FormatUtils.getLoginTypeName(it.type)
            }

            // Icons resolve through theme attributes and need a context, so nothing is set while
            // BaseConstance.activity is null; types with no branch of their own, such as 1 to 4,
            // get the account icon.
            BaseConstance.activity?.let { context->
                when(it.type){
                    0->
                        checkTypeIcon?.setImageResource(FormatUtils.getAttrId(context,R.attr.ds_sdk_login_icon_phone))
                    6->
                        checkTypeIcon?.setImageResource(FormatUtils.getAttrId(context,R.attr.ds_sdk_login_icon_fb))
                    8->
                        checkTypeIcon?.setImageResource(FormatUtils.getAttrId(context,R.attr.ds_sdk_login_icon_line))
                    7->
                        checkTypeIcon?.setImageResource(FormatUtils.getAttrId(context,R.attr.ds_sdk_login_icon_x))
                    5->
                        checkTypeIcon?.setImageResource(FormatUtils.getAttrId(context,R.attr.ds_sdk_login_icon_google))
                    9->
                        checkTypeIcon?.setImageResource(FormatUtils.getAttrId(context,R.attr.ds_sdk_login_icon_gp))
                    10->
                        checkTypeIcon?.setImageResource(FormatUtils.getAttrId(context,R.attr.ds_sdk_login_icon_wx))
                    else->
                        checkTypeIcon?.setImageResource(FormatUtils.getAttrId(context,R.attr.ds_sdk_login_icon_account))
                }
            }
        }
    }

    companion object {
        /**
         * Does nothing when BaseConstance.activity is null; otherwise shows a new instance through
         * the platform fragment manager with an empty tag.
         */
        fun show() {
            BaseConstance.activity?.let {
                LoginHistoryDialog().show(it.fragmentManager,"")
            }
        }
    }

    private fun setupRecordList() {
        // Falls back to the shared activity when the dialog is not attached, and returns without
        // building the list when neither is available.
        val context = this.activity ?: BaseConstance.activity ?: return
        // With no stored history, the adapter is never created and the list stays empty.
        if(!isHaveHistoryRecord()){
            return
        }
        val mList = getHistoryData()
        // The first record is inserted twice at the head of the list
        mList?.let {
            val defaultAccount = it[0]
            defaultAccount?.let { account->
                it.add(0,account)
            }
        }
        recordAdapter = LoginRecordAdapter(mList)
        recordList?.layoutManager = LinearLayoutManager(context)
        recordList?.adapter = recordAdapter
        // Any full data change reloads history from storage: an empty result sends the user back
        // to the login home, and otherwise the first stored record becomes the selection.
        recordAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                val mList = getHistoryData()
                if (mList.isNullOrEmpty()) {
                    AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", true)
                    dismiss()
                    LoginRouter.toLoginHome()
                } else {
                    loginHistoryData = mList[0]
                }
            }
        })
        recordAdapter.setOnItemClickListener(object : LYBaseHolder.OnItemClickListener<LoginHistoryData> {
            override fun onItemClick(holder: LYBaseHolder, pos: Int, obj: LoginHistoryData) {
                // The record is read from the adapter's own data at the clicked position, and the
                // dropdown collapses after the pick.
                loginHistoryData = recordAdapter.data[pos]
                recordList?.visibility = View.GONE
            }
        })

        // Selection is assigned here and again below from a fresh read of storage; the last
        // assignment wins, and each one redraws the header through the delegate.
        mList?.let {
            it.firstOrNull()?.let { account ->
                loginHistoryData = account
            }
        }
        // Tapping anywhere on the root collapses the dropdown.
        rootLayout?.setOnClickListener {
            recordList?.visibility = View.GONE
        }

        // The root height is fixed to the ds_dp_220 pixel size; the cast requires the root's
        // parent to be a FrameLayout, and the step is skipped when no context gives a size.
        val dimen = getDimenPixelSize(R.dimen.ds_dp_220)
        dimen?.let {
            (rootLayout?.layoutParams as FrameLayout.LayoutParams).height = it
        }
        loginHistoryData = getHistoryData()?.let { it[0] }
    }

    private fun refreshHistoryList(){
        // Builds the same duplicated-head list as setupRecordList, so the adapter keeps one shape
        // after a refresh; it is used after a record is deleted.
        val list = getHistoryData()
        list?.let {
            val defaultAccount = it[0]
            defaultAccount?.let { account->
                it.add(0,account)
            }
        }
        list?.let {
            recordAdapter.setNewData(it)
        }
    }

    /**
     * Returns null when neither the dialog's activity nor the shared activity is available.
     */
    private fun getDimenPixelSize(dimen: Int):Int?{
        return (this.activity ?: BaseConstance.activity)?.resources?.getDimensionPixelSize(dimen)
    }

    override fun getLayout() = R.layout.login_layout_history_login

    override fun initView(root: View) {
        rootLayout = root.findViewById(R.id.rl_record_root)
        accountText = root.findViewById(R.id.tv_record_account)
        checkTypeIcon = root.findViewById(R.id.iv_record_check_type)
        recordList = root.findViewById(R.id.rv_login_check_record)

        val login = root.findViewById<TextView>(R.id.lyLoginHistory_loginTv)
        val otherLogin = root.findViewById<TextView>(R.id.lyLoginHistory_other_Tv)
        val close = root.findViewById<ImageView>(R.id.lyLoginHistory_closeIv)
        val logo = root.findViewById<ImageView>(R.id.lyLoginHistory_logoIv)
        // Button labels come from FormatUtils.formatShowString with a key and a string resource.
        login.text = FormatUtils.formatShowString("SDK_GLOBLE_ENTER_THE_GAME", R.string.ds_sdk_enter_game_text)
        otherLogin.text = FormatUtils.formatShowString("SDK_GLOBLE_OTHER_LOGIN_TYPE", R.string.login_other_method_type)
        close.click {
            handleClose()
        }
        // Dismisses before routing and marks that the other-login screen was reached from history.
        otherLogin.click {
            dismiss()
            AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", true)
            LoginRouter.toOtherLogin()
        }
        // The logo attribute follows LanguageUtils.isZH(), using the non-English logo only when it
        // returns true.
        val resId = if(LanguageUtils.isZH()) R.attr.ds_sdk_logo else R.attr.ds_sdk_logo_en
        logo.setImageResource(FormatUtils.getAttrId(activity,resId))
        accountText?.click {
            // Toggles the dropdown: GONE becomes VISIBLE, and any other state, including
            // INVISIBLE, becomes GONE.
            val isCollapsed = recordList?.visibility == View.GONE
            if(isCollapsed){
                recordList?.visibility = View.VISIBLE
            }else{
                recordList?.visibility = View.GONE
            }

        }
        login.click {
            // Repeated taps inside ButtonUtils' fast-click window are ignored, so only one login
            // starts per burst.
            if (!ButtonUtils.isFastDoubleClick()) {

                val loginInfo = loginHistoryData
                loginInfo?.let { record->
                    if(TextUtils.isEmpty(record.token)&&TextUtils.isEmpty(record.password)){
                        AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", true)
                        AppPrefsUtils.putString("HISTORY_USER_NAME", record.username)
                        dismiss()
                        LoginRouter.toOtherLogin()
                    }else{
                        // The chosen credentials and type go into LoginCache before the request,
                        // which lets notifyUpdate later look up the same account through
                        // getLastUsername.
                        UiUtils.getDialog().show()
                        LoginCache.saveUsername(record.username)
                        LoginCache.savePassword(record.password)
                        LoginCache.saveType(loginInfo.type)
                        loginInfo.type.run {
                            when(this){
                                // Types 0 to 4 use the password when one is stored and the token
                                // otherwise; a type 2 record with password "" and token "t" calls
                                // loginWithToken(2, "t"). Every other type always uses the token.
                                0, 1, 2, 3, 4->{
                                    if(TextUtils.isEmpty(record.password)){
                                        lyLaunch(Dispatchers.Main) {
                                            LoginService.loginWithToken(record.type, record.token)
                                        }
                                    }else{
                                        lyLaunch(Dispatchers.Main) {
                                            LoginService.loginWithPassword(true, record.username, record.password)
                                        }
                                    }
                                }

                                else-> lyLaunch(Dispatchers.Main) {
                                    LoginService.loginWithToken(loginInfo.type, loginInfo.token)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs last so the views found above exist when the delegate writes to them.
        setupRecordList()
    }

    override fun notifyUpdate(event: String, data: Any?) {
        super.notifyUpdate(event, data)
        when {
            event=="EVENT_LOGIN_CACHE_USERNAME_PASSWORD_INVALID" -> {
                // Each event is handled only while DialogManager reports this dialog as current; a
                // non-blank String payload is required, but the record is found by LoginCache's
                // last username, not by the payload.
                if(DialogManager.getInstance().currentDialog()==this) {
                    val lastUsername = LoginCache.getLastUsername()
                    if (lastUsername.isBlank() || data !is String || data.isBlank()) {
                        return
                    }

                    val oldInfo = getHistoryData(LoginCache.getLastUsername())

                    oldInfo?.let {
                        when (it.type) {
                            // For these types the stale record is removed, the dropdown is
                            // refreshed and the next stored record is selected; when none is left,
                            // the user is sent to the login home.
                            0, 5, 6, 7, 8, 9, 10 -> {
                            deleteHistoryData(it)
                            loginHistoryData = getHistoryData()?.let { data->
                                data[0]
                            }
                            refreshHistoryList()
                            if(loginHistoryData==null){
                                AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", true)
                                dismiss()
                                LoginRouter.toLoginHome()
                                return
                            }
                        }
                    }
                    }
                }
            }
            event=="EVENT_LOGIN_CACHE_ACCOUNT_NULL" -> {
                if(DialogManager.getInstance().currentDialog()==this) {
                    val lastUsername = LoginCache.getLastUsername()
                    if (lastUsername.isBlank() || data !is String || data.isBlank()) {
                        return
                    }

                    val oldInfo = getHistoryData(LoginCache.getLastUsername())

                    oldInfo?.let {
                        when (it.type) {
                            // Only types 0 and 1 are removed here, and the adapter is refreshed so
                            // the dropdown no longer shows the deleted account.
                            0, 1 -> {
                            deleteHistoryData(it)
                            loginHistoryData = getHistoryData()?.let { data->
                                data[0]
                            }
                            refreshHistoryList()
                            if(loginHistoryData==null){
                                AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", true)
                                dismiss()
                                LoginRouter.toLoginHome()
                                return
                            }
                        }
                    }
                    }
                }
            }
            event=="EVENT_LOGIN_CACHE_PWD_ERROR" -> {
                if(DialogManager.getInstance().currentDialog()==this) {
                    val lastUsername = LoginCache.getLastUsername()
                    if (lastUsername.isBlank() || data !is String || data.isBlank()) {
                        return
                    }

                    val oldInfo = getHistoryData(LoginCache.getLastUsername())

                    oldInfo?.let {
                        when (it.type) {
                            0, 1 -> {

                            // When the selected record is the failing account, its in-memory
                            // password and token are blanked, so a second tap on login routes to
                            // the other-login screen instead of retrying.
                            loginHistoryData?.username.let {
                                if(it==LoginCache.getLastUsername()) {
                                    loginHistoryData?.password = ""
                                    loginHistoryData?.token = ""
                                }
                            }
                            // Stored credentials for the account are cleared but its history
                            // record stays, and its username is handed to the other-login screen.
                            clearTokenAndPassword(oldInfo.username)
                            AppPrefsUtils.putBoolean("IS_HISTORY_TO_LOGIN", true)
                            AppPrefsUtils.putString("HISTORY_USER_NAME", oldInfo.username)
                            dismiss()
                            LoginRouter.toOtherLogin()
                        }
                    }
                    }
                }
            }
        }
    }

    /**
     * Back behaves exactly like the close icon.
     */
    override fun onBack() {
        handleClose()
    }
}
