/*
 * Shows a two-column grid of third-party accounts the player can link, and marks the ones already
 * bound. initView sets up the app bar and an empty adapter. For a non-guest it then fetches the
 * bind list and replaces the data with buildModels' result. A guest gets models built from an
 * empty list. notifyUpdate flips one row to bound when a bind event arrives while this dialog is
 * frontmost. Taps go to ItemClickListener, which starts the matching provider's login in bind
 * mode.
 */
package com.obrelin.model.center.ui

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.common.lyLaunch
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.DSCenterManager
import com.obrelin.model.center.R
import com.obrelin.model.center.adapter.ThirdBindAdapter
import com.obrelin.model.center.model.CenterThirdBindModel
import com.obrelin.model.center.network.CenterRepository
import com.obrelin.model.center.network.handleResponse
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.isBindThirdByType
import com.obrelin.provider.common.isGuest
import com.obrelin.provider.common.showFbLogin
import com.obrelin.provider.common.showGPLogin
import com.obrelin.provider.common.showGoogleLogin
import com.obrelin.provider.common.showLineLogin
import com.obrelin.provider.common.showWXLogin
import com.obrelin.provider.common.showXLogin
import kotlinx.coroutines.Dispatchers

internal class ThirdBindDialog : BaseObserverDialogFragment() {

  /**
   * Set in initView; the span lookup and notifyUpdate both read the adapter back through this
   * field.
   */
  private var recyclerView: RecyclerView? = null

  override fun layoutId(): Int {
    return R.layout.ds_center_third_bind
  }

  override fun initView(view: View) {
    view.findViewById<LyAppBar>(R.id.lyCenter_thirdBind_bar).apply {
      setBackClick { dismiss() }
      setCloseClick { DialogManager.getInstance().finishAllDialog() }
      setTitle(FormatUtils.formatShowString("SDK_USERCENTER_MANAGEMENT",
          R.string.ds_center_account_manage))
    }
    recyclerView = view.findViewById(R.id.rv_third_login)
    val gridLayoutManager = GridLayoutManager(activity, 2)
    // With one item that item spans both columns and fills the row. Otherwise each item takes one
    // span, so three items lay out as rows of 2 and then 1.
    gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
      override fun getSpanSize(position: Int): Int {
        val adapter = recyclerView?.adapter as ThirdBindAdapter
        return if (adapter.itemCount == 1) 2 else 1
      }
    }
    recyclerView?.layoutManager = gridLayoutManager
    // The adapter starts empty so the grid exists before the request returns.
    val adapter = ThirdBindAdapter(ArrayList())
    adapter.setOnItemClickListener(ItemClickListener())
    recyclerView?.adapter = adapter
    // Guests skip the request, so every enabled channel shows unbound and Apple (12) and Game
    // Center (13) never appear.
    if (!isGuest()) {
      // Runs on Main so the result block can update the adapter directly.
      lyLaunch(Dispatchers.Main) {
        val response = CenterRepository.getInstance().fetchBindList()
        response.handleResponse {
          (recyclerView?.adapter as ThirdBindAdapter).setNewData(
              buildModels(CenterThirdBindModel.getList(it.data)))
        }
      }
    } else {
      (recyclerView?.adapter as ThirdBindAdapter).setNewData(buildModels(emptyList()))
    }
  }

  override fun notifyUpdate(eventKey: String, any: Any?) {
    if (eventKey == DSCenterManager.EVENT_THIRD_LOGIN_BIND) {
      // Only the frontmost dialog applies the event; the payload is expected to be the channel
      // type as an Int.
      if (DialogManager.getInstance().currentDialog() == this) {
        val type = any as Int
        val adapter = recyclerView?.adapter as ThirdBindAdapter
        // When the type is not in the list, positionOf yields null and nothing changes. Otherwise
        // the row is replaced by a new model marked bound.
        adapter.positionOf(type)?.let {
          adapter.setData(it, CenterThirdBindModel(type, isBind = true))
        }
      }
    }
  }

  /**
   * Builds rows in a fixed order: enabled channels 5 to 10, then 12 and 13 if bound. Each enabled
   * channel's bind state comes from isBindThirdByType over the server entries' channel strings.
   * Example: Google enabled and origin holding a bound type 12 gives [5, 12 (bound)].
   */
  private fun buildModels(origin: List<CenterThirdBindModel>): ArrayList<CenterThirdBindModel?> {
    val models = ArrayList<CenterThirdBindModel?>()
    val servers = ArrayList<String>()
    if (!origin.isNullOrEmpty()) {
      origin.forEach { servers.add(it.channel) }
    }
    // 5 Google, 6 Facebook, 7 X, 8 Line, 9 Google Play, 10 WeChat
    if (showGoogleLogin()) models.add(
        CenterThirdBindModel(5, isBind = isBindThirdByType(servers, 5))
    )
    if (showFbLogin()) models.add(
        CenterThirdBindModel(6, isBind = isBindThirdByType(servers, 6))
    )
    if (showXLogin()) models.add(
        CenterThirdBindModel(7, isBind = isBindThirdByType(servers, 7))
    )
    if (showLineLogin()) models.add(
        CenterThirdBindModel(8, isBind = isBindThirdByType(servers, 8))
    )
    if (showGPLogin()) models.add(
        CenterThirdBindModel(9, isBind = isBindThirdByType(servers, 9))
    )
    if (showWXLogin()) models.add(
        CenterThirdBindModel(10, isBind = isBindThirdByType(servers, 10))
    )
    // Apple (12) and Game Center (13) are only listed when already bound
    if (origin.any { it.type == 12 && it.isBind }) {
      models.add(CenterThirdBindModel(12, channel = "apple", isBind = true))
    }
    if (origin.any { it.type == 13 && it.isBind }) {
      models.add(CenterThirdBindModel(13, channel = "gamecenter", isBind = true))
    }
    return models
  }

  /**
   * Maps the tapped type to its provider interface with isLogin false and isBind true. A null
   * interface makes the tap a no-op, and types 12 and 13 have no branch. The when does not read
   * isBind, so tapping a bound row also starts a bind.
   */
  class ItemClickListener : LYBaseHolder.OnItemClickListener<CenterThirdBindModel?> {
    override fun onItemClick(holder: LYBaseHolder?, position: Int, model: CenterThirdBindModel?) {
      when (model?.type) {
        5 -> ProviderConstant.googleLoginInterface?.googleLogin(isLogin = false, isBind = true)
        6 -> ProviderConstant.fbLoginInterface?.fbLogin(isLogin = false, isBind = true)
        9 -> ProviderConstant.gpLoginInterface?.gpLogin(isLogin = false, isBind = true)
        7 -> ProviderConstant.xLoginInterface?.xLogin(isLogin = false, isBind = true)
        10 -> ProviderConstant.wxLoginInterface?.wxLogin(isLogin = false, isBind = true)
        8 -> ProviderConstant.lineLoginInterface?.lineLogin(isLogin = false, isBind = true)
      }
    }
  }

}
