/*
 * The history row's delete confirmation.
 */
package com.obrelin.login.business.adapter

import android.view.View
import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.provider.common.deleteHistoryData

/** Confirmed delete of a history row: the record leaves the store and the list. */
class DeleteRightListener(
    private val position: Int,
    private val adapter: LoginRecordAdapter,
    private val data: LoginHistoryData?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        data?.let { deleteHistoryData(it) }
        if (position < adapter.data.size) adapter.data.removeAt(position)
        adapter.notifyDataSetChanged()
    }
}
