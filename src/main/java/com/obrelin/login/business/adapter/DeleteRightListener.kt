/*
 * The screens' names for the history-row and third-login adapters (ly_ds_login2, ly_ds_login3),
 * and the history row's delete confirmation.
 */
package com.obrelin.login.business.adapter

import android.view.View
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.provider.common.deleteHistoryData

typealias LoginRecordAdapter = ly_ds_login2

typealias ThirdLoginAdapter = ly_ds_login3

/** Confirmed delete of a history row: the record leaves the store and the list. */
class DeleteRightListener(
    private val position: Int,
    private val adapter: ly_ds_login2,
    private val data: LoginHistoryData?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        data?.let { deleteHistoryData(it) }
        if (position < adapter.data.size) adapter.data.removeAt(position)
        adapter.notifyDataSetChanged()
    }
}
