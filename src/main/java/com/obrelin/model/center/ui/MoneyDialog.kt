/*
 * Shows the account's balance (argument "money", whole units). Reached only from the balance
 * entry of the main screen, which the code keeps hidden.
 */
package com.obrelin.model.center.ui

import android.view.View
import android.widget.TextView
import com.obrelin.base.common.DialogManager
import com.obrelin.base.widget.LyAppBar
import com.obrelin.model.center.R

class MoneyDialog : BaseDialogFragment() {

    override fun layoutId(): Int = R.layout.ds_center_money

    override fun initView(view: View) {
        val bar = view.findViewById<LyAppBar>(R.id.lyCenter_money_bar)
        bar.setBackClick { dismiss() }
        bar.setCloseClick { DialogManager.getInstance().finishAllDialog() }
        bar.setTitle(getString(R.string.ds_center_money))
        view.findViewById<TextView>(R.id.lyCenter_money_tv).text =
            (arguments?.getInt("money", 0) ?: 0).toString()
    }
}
