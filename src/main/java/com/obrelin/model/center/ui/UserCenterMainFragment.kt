/*
 * Builds the user center home screen as a two-column grid of menu entries, with a full-width
 * header on top, and opens a dialog or action for whichever entry is tapped. initView sets up
 * third-party login managers, the app bar and the grid, fills it from buildMenuItems, then starts
 * a main-thread coroutine. That coroutine first loads bind or transfer data and then, when
 * real-name is forced, the balance. The money, closed and recyclerView fields are shared between
 * the click handler and the network callbacks, which all cast the grid's adapter to
 * CenterMainAdapter.
 */
package com.obrelin.model.center.ui

import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.common.LYCommonDialog
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R
import com.obrelin.model.center.adapter.CenterMainAdapter
import com.obrelin.model.center.model.CenterBindStateModel
import com.obrelin.model.center.model.CenterCommonModel
import com.obrelin.model.center.model.CenterTransferModel
import com.obrelin.model.center.network.CenterRepository
import com.obrelin.model.center.network.handleResponse
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.isGuest
import com.obrelin.provider.common.isPhoneConfig
import com.obrelin.provider.common.isShowThirdLogin
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class UserCenterMainFragment : BaseDialogFragment() {

    //todo=====public method
    override fun layoutId() = R.layout.ds_layout_user_center_main

    //money=余额
    private var money = 0

    //todo=====view
    private var recyclerView: RecyclerView? = null

    //todo=====control
    private var closed = false
    /**
     * Item type codes match CenterCommonModel.type; the click handler dispatches on them, and
     * codes 0 to 7 are the tappable entries.
     */
    private val accountInfoType = 0
    private val balanceType = 1
    private val orderType = 2
    private val safeType = 3
    private val noticeType = 4
    private val deviceType = 5
    private val switchType = 6
    private val manageType = 7
    /**
     * Header is the only negative code, and the span lookup gives any negative type the full
     * two-column width.
     */
    private val headerType = -1
    /**
     * Filler cell with a non-negative code, so it takes one column and completes an odd last row.
     */
    private val spacerType = 101

    override fun initView(view: View) {
        // Runs before buildMenuItems and loadBalance, which both read closed. Order entry then
        // needs closed false, and the balance callback returns before touching the list.
        markClosed()
        //==初始化第三方数据
        ProviderConstant.xLoginManager?.init()
        ProviderConstant.lineLoginManager?.init()
        ProviderConstant.googleLoginManager?.init()
        ProviderConstant.fbLoginManager?.init()
        ProviderConstant.gpLoginManager?.init()
        ProviderConstant.wxLoginManager?.init()
        //==初始化view
        val lyCenterMainBar = view.findViewById<LyAppBar>(R.id.lyCenter_main_bar)
        // Kept as a field because the span lookup and the network callbacks reach the adapter
        // through it.
        recyclerView = view.findViewById(R.id.ds_center_main_rv)
        //===设置视图
        lyCenterMainBar.setCloseClick(this::onCloseClick)
        lyCenterMainBar.setTitle(
            FormatUtils.formatShowString(
                "SDK_USERCENTER_USERCENTER",
                R.string.ds_user_center
            )
        )
        //===创建recyclerview
        val gridLayoutManager = GridLayoutManager(activity, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Looks the type up in the adapter's current data, so the spans follow setNewData
            // replacements made later.
            override fun getSpanSize(i: Int): Int {
                val adapter: CenterMainAdapter =
                    recyclerView?.adapter as CenterMainAdapter
                return if (adapter.mData.get(i).type < 0) 2 else 1
            }
        }
        recyclerView?.setLayoutManager(gridLayoutManager)

        //主页先创建item
        val dataList = buildMenuItems()
        val userCenterMainAdapter = CenterMainAdapter(dataList)
        // The adapter can ask for the bind text to be reloaded through the same path as the
        // security item.
        userCenterMainAdapter.setOnBindRefresh(this::onBindRefresh)
        recyclerView?.setAdapter(userCenterMainAdapter)
        userCenterMainAdapter.setOnItemClickListener(object :
            LYBaseHolder.OnItemClickListener<CenterCommonModel> {
            override fun onItemClick(holder: LYBaseHolder?, position: Int, itemData: CenterCommonModel) {
                // Header and spacer codes match no branch, so tapping them does nothing.
                val type = itemData.type
                if (type == accountInfoType) {
                    AccountInfoDialog().show(fragmentManager, "javaClass")
                } else if (type == orderType) {
                    UserCenterOrderFragment().show(fragmentManager, "javaClass")
                } else if (type == balanceType) {
                    val moneyDialog = MoneyDialog()
                    // Passes the last parsed balance in whole units; it is 0 if loadBalance has
                    // not run or failed.
                    moneyDialog.arguments = bundleOf("money" to money)
                    moneyDialog.show(fragmentManager, "javaClass")
                } else if (type == safeType) {
                    // After a bind or change there the bind text is reloaded, since security
                    // changes can alter the bound email or phone.
                    SecurityHelper.instance().open(this@UserCenterMainFragment::onBindRefresh)
                } else if (type == deviceType) {
                    DeviceDialog().show(fragmentManager, "javaClass")
                } else if (type == noticeType) {
                    NoticeDialog().show(fragmentManager, "javaClass")
                } else if (type == switchType) {
                    // Switching only happens through the confirm button's listener; cancel just
                    // dismisses.
                    LYCommonDialog.showDialog(
                        activity,
                        FormatUtils.formatShowString(
                            "SDK_TOAST_ENSURECHANGEACCOUNT",
                            R.string.ds_center_switch_tip
                        ), FormatUtils.formatShowString(
                            "SDK_GLOBLE_CANCEL",
                            R.string.ds_sdk_text_cancel
                        ), FormatUtils.getConfirmString()
                    )
                        .addRightListener(SwitchAccountListener.getListener())
                } else if (type == manageType) {
                    ThirdBindDialog().show(fragmentManager, "javaClass")
                }
            }
        })
        //==更新网络
        lyLaunch(Dispatchers.Main) {
            // Suspends until bind or transfer data is handled, so the balance request always
            // starts after it.
            loadBindOrTransfer()
            val model = BaseConstance.getRespModel()
            if (model?.common_config?.force_realname == 1) {
                loadBalance()
            }
        }
    }

    //todo=====method
    private fun buildMenuItems(): ArrayList<CenterCommonModel> {
        // Header first, then entries in fixed order, each shown only if its condition holds.
        val dataList = ArrayList<CenterCommonModel>()
        //0.header
        val header = CenterCommonModel(headerType)
        dataList.add(header)
        //1.账户信息
        val accountInfo = CenterCommonModel(
            accountInfoType, FormatUtils.formatShowString(
                "SDK_USERCENTER_USERINFO",
                R.string.ds_center_account_info
            ), FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_account)
        )
        dataList.add(accountInfo)
        //2.我的订单
        val respModel = BaseConstance.getRespModel()
        // Order entry needs both the closed flag to be false and force_realname equal to 1.
        if (!closed && respModel?.common_config?.force_realname == 1) {
            val order = CenterCommonModel(
                orderType, FormatUtils.formatShowString(
                    "SDK_ORDERDETAIL_MYORDER",
                    R.string.ds_center_item_order
                ), FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_order)
            )
            dataList.add(order)
        }
        //3.账号安全
        if (!isGuest()) {
            val safe = CenterCommonModel(
                safeType, FormatUtils.formatShowString(
                    "SDK_USERCENTER_SETSAFE",
                    R.string.ds_center_item_safe
                ), FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_safe)
            )
            dataList.add(safe)
        }
        //4.公告信息
        if (BaseConstance.getRespModel()?.common_config?.force_realname == 1) {
            val notice = CenterCommonModel(
                noticeType, FormatUtils.formatShowString(
                    "SDK_GLOBLE_ANNOUNCEMENT",
                    R.string.ds_center_notice_info
                ), FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_notice)
            )
            dataList.add(notice)
        }
        //5.游戏设备
        if (!isGuest()) {
            val device = CenterCommonModel(
                deviceType, FormatUtils.formatShowString(
                    "SDK_DEVICE_DEVICES",
                    R.string.ds_center_login_device
                ), FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_device)
            )
            dataList.add(device)
        }
        //6.切换账号
        val switchItem = CenterCommonModel(
            switchType, FormatUtils.formatShowString(
                "SDK_AUTOLOGIN_CHANGEACCOUNT",
                R.string.ds_sdk_switch_account
            ), FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_switch)
        )
        dataList.add(switchItem)
        //7.管理按钮
        if (isShowThirdLogin()) {
            val manage = CenterCommonModel(
                manageType, FormatUtils.formatShowString(
                    "SDK_USERCENTER_MANAGEMENT",
                    R.string.ds_center_account_manage
                ), FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_manage)
            )
            dataList.add(manage)
        }
        //8.spacer数据
        if (dataList.size % 2 == 0) {
            val spacer = CenterCommonModel(spacerType)
            dataList.add(spacer)
        }
        return dataList
    }

    //close
    private fun onCloseClick(v: View?) {
        DialogManager.getInstance().finishAllDialog()
    }

    //隐藏订单与余额入口
    private fun markClosed() {
        closed = true
    }

    //5.余额
    private suspend fun loadBalance() {
        val response = CenterRepository.getInstance().fetchBalance()
        handleResponse(response) { result ->
            try {
                val data = JSONObject(result.data)
                // The amount is divided by 100 with integer division, so "12345" becomes 123 and
                // the remainder is dropped. A non-numeric value or a bad payload throws and is
                // swallowed, and money keeps its previous value.
                money = data.optString("money", "0").toInt() / 100
            } catch (ignore: Throwable) {
            }
            // Checked after parsing, so the amount is still stored for the balance dialog even
            // when the list is left alone.
            if (closed) {
                return@handleResponse
            }
            if (money > 0) {
                val adapter: CenterMainAdapter =
                    recyclerView?.adapter as CenterMainAdapter
                // Copies the current list so the balance entry can be inserted and the spacer
                // rebalanced before the adapter swaps data.
                val dataList = ArrayList<CenterCommonModel>()
                dataList.addAll(adapter.mData)
                // Index 2 places balance right after the header and account info.
                dataList.add(
                    2,
                    CenterCommonModel(balanceType,
                        getString(R.string.ds_center_money),
                        FormatUtils.getAttrId(activity, R.attr.ds_sdk_center_balance)
                    )
                )
                //删除尾部空格，追加空格
                if (dataList.get(dataList.size - 1).type == spacerType) {
                    // The old spacer is dropped first because inserting balance flips the parity.
                    // Header plus three entries plus spacer is 5; balance makes 6, removing the
                    // spacer gives 5, so no spacer is re-added.
                    dataList.removeAt(dataList.size - 1)
                }
                if (dataList.size % 2 == 0) {
                    val spacer = CenterCommonModel(spacerType)
                    dataList.add(spacer)
                }
                // Replaces the whole list, and the span lookup then reads the new types.
                adapter.setNewData(dataList)
            }
        }
    }

    //todo=====method
    //10.更新绑定信息
    private fun onBindRefresh() {
        // Starts a fresh main-thread coroutine because this is called from non-suspending
        // callbacks.
        lyLaunch(Dispatchers.Main) { loadBindOrTransfer() }
    }

    /**
     * Registered users get the bound email or phone shown as bind text; guests get a transfer id
     * and code stored instead, and the bind text is cleared.
     */
    private suspend fun loadBindOrTransfer() {
        if (!isGuest()) {
            val response = CenterRepository.getInstance().fetchBindState()
            handleResponse(response) { result ->
                val bindModel = CenterBindStateModel()
                bindModel.format(result.data)
                BaseConstance.getLoggerManager()?.showLoggerI("updateBind=========>$bindModel")
                val adapter: CenterMainAdapter =
                    recyclerView?.adapter as CenterMainAdapter
                // Phone configuration decides which bind flag counts; the other one is ignored.
                if (!isPhoneConfig()) {
                    if (bindModel.bindEmail == 1) {
                        // Global bind flag is set before the masked email is fetched, so it holds
                        // even if that second request fails.
                        BaseConstance.setBind(true)
                        val response = CenterRepository.getInstance().fetchBindEmail()
                        handleResponse(response) { result ->
                            adapter.setBindText(FormatUtils.formatMail(result.data))
                        }
                    } else {
                        BaseConstance.setBind(false)
                        // Empty text clears any previously shown email or phone.
                        adapter.setBindText("")
                    }
                } else {
                    // Same flow as the email branch, but with the mobile flag, the phone fetch and
                    // phone masking.
                    if (bindModel.bindMobile == 1) {
                        BaseConstance.setBind(true)
                        val response = CenterRepository.getInstance().fetchBindPhone()
                        handleResponse(response) { result ->
                            adapter.setBindText(FormatUtils.formatPhone(result.data))
                        }
                    } else {
                        BaseConstance.setBind(false)
                        adapter.setBindText("")
                    }
                }
            }
        } else {
            val response = CenterRepository.getInstance().fetchTransferCode()
            handleResponse(response) { result ->
                val transferModel = CenterTransferModel()
                transferModel.format(result.data)
                BaseConstance.getLoggerManager()
                    ?.showLoggerI("getTransferCode=========>${transferModel.transferId}")
                // The id and code go into BaseConstance for other screens to read; nothing here
                // displays them.
                BaseConstance.setTransferId(transferModel.transferId)
                BaseConstance.setTransferCode(transferModel.code)
                val adapter: CenterMainAdapter =
                    recyclerView?.adapter as CenterMainAdapter
                // Guests have no bound contact, so the text is cleared.
                adapter.setBindText("")
            }
        }
    }

}
