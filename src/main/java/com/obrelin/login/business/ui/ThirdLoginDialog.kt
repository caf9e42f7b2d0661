/*
 * Presents a login chooser dialog listing account login plus each enabled third-party provider,
 * and starts the chosen login when an entry is tapped. The companion's showLogin opens it on the
 * stored activity. initView first initializes every provider manager, then builds a list of
 * integer-typed ThirdLoginData entries from the enabled checks. It lays that list out in a
 * two-column grid through ThirdLoginAdapter. A click listener routes each entry's type either to
 * AccountLoginDialog or to the matching provider login interface.
 */
package com.obrelin.login.business.ui

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrelin.base.bean.ThirdLoginData
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.LYBaseHolder
import com.obrelin.base.utils.FormatUtils
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.login.R
import com.obrelin.login.business.abs.AbsLoginDialog
import com.obrelin.login.business.abs.closeDialog
import com.obrelin.login.business.adapter.ThirdLoginAdapter
import com.obrelin.provider.common.ProviderConstant
import com.obrelin.provider.common.click
import com.obrelin.provider.common.isPhoneConfig

class ThirdLoginDialog : AbsLoginDialog() {

    companion object {
        /**
         * When BaseConstance.activity is null nothing is shown; otherwise the dialog is attached
         * through that activity's fragmentManager.
         */
        fun showLogin() {
            BaseConstance.activity?.run {
                ThirdLoginDialog().show(fragmentManager, "")
            }
        }
    }

    private var logoImage: ImageView? = null
    private var thirdLoginList: RecyclerView? = null
    private lateinit var thirdLoginAdapter: ThirdLoginAdapter

    override fun getLayout(): Int {
        return R.layout.login_layout_third_login
    }

    override fun initView(view: View) {
        // Each manager is reached through a safe call, so a provider whose manager is null is
        // skipped without error.
        ProviderConstant.phoneLoginManager?.init()
        ProviderConstant.xLoginManager?.init()
        ProviderConstant.lineLoginManager?.init()
        ProviderConstant.googleLoginManager?.init()
        ProviderConstant.fbLoginManager?.init()
        ProviderConstant.gpLoginManager?.init()
        ProviderConstant.wxLoginManager?.init()
        val close = view.findViewById<ImageView>(R.id.iv_login_check_close)
        val back = view.findViewById<ImageView>(R.id.back)
        logoImage = view.findViewById(R.id.iv_login_check_logo)
        thirdLoginList = view.findViewById(R.id.rv_third_login)
        close.click {
            onBack()
        }
        // The logo resource is resolved from a theme attribute of the host activity, choosing the
        // Chinese or the English logo attribute by the current language.
        logoImage?.setImageResource(
            FormatUtils.getAttrId(
                activity!!,
                if (LanguageUtils.isZH()) R.attr.ds_sdk_logo else R.attr.ds_sdk_logo_en
            )
        )
        // With the back button hidden, the close button is the only control here that leaves the
        // dialog, and it goes through onBack.
        back.visibility = View.GONE
        // The list always begins with exactly one account entry, so it is never empty. Provider
        // entries follow in the fixed order Google, Facebook, Line, X, GP, WX.
        val datas = ArrayList<ThirdLoginData>()
        // Account entry: type 1 without phone config, type 2 with it
        if (!isPhoneConfig()) {
            datas.add(ThirdLoginData(1))
        } else {
            datas.add(ThirdLoginData(2))
        }
        if (isGoogleLoginEnabled()) {
            datas.add(ThirdLoginData(5))
        }
        if (isFbLoginEnabled()) {
            datas.add(ThirdLoginData(6))
        }
        if (isLineLoginEnabled()) {
            datas.add(ThirdLoginData(8))
        }
        if (isXLoginEnabled()) {
            datas.add(ThirdLoginData(7))
        }
        if (isGpLoginEnabled()) {
            datas.add(ThirdLoginData(9))
        }
        if (isWxLoginEnabled()) {
            datas.add(ThirdLoginData(10))
        }
        thirdLoginAdapter = ThirdLoginAdapter(datas)
        thirdLoginList?.adapter = thirdLoginAdapter
        val gridLayoutManager = GridLayoutManager(activity, 2)
        // A single entry spans both columns
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Worked example: with only the account entry, itemCount is 1 and that entry spans 2,
            // filling the row. With three entries each spans 1, so two share the first row and the
            // third sits alone in the left column.
            override fun getSpanSize(position: Int): Int {
                return if (thirdLoginAdapter.itemCount == 1) {
                    2
                } else {
                    1
                }
            }
        }
        thirdLoginList?.layoutManager = gridLayoutManager
        thirdLoginAdapter.setOnItemClickListener(object : LYBaseHolder.OnItemClickListener<ThirdLoginData> {
            override fun onItemClick(holder: LYBaseHolder?, position: Int, data: ThirdLoginData?) {
                // A null item or an unlisted type matches no branch, so the tap does nothing.
                when (data?.type) {
                    1,
                    2 -> {
                        AccountLoginDialog.show()
                    }
                    6 -> {
                        ProviderConstant.fbLoginInterface?.fbLogin(false)
                    }
                    5 -> {
                        ProviderConstant.googleLoginInterface?.googleLogin(false)
                    }
                    7 -> {
                        ProviderConstant.xLoginInterface?.xLogin(false)
                    }
                    8 -> {
                        ProviderConstant.lineLoginInterface?.lineLogin(false)
                    }
                    9 -> {
                        ProviderConstant.gpLoginInterface?.gpLogin(false)
                    }
                    10 -> {
                        ProviderConstant.wxLoginInterface?.wxLogin(false)
                    }
                }
            }

        })
    }

    /**
     * closeDialog comes from AbsLoginDialog; the close button also reaches it through this method.
     */
    override fun onBack() {
        closeDialog()
    }

}
