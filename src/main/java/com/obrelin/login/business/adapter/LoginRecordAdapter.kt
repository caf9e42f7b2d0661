/*
 * The screens' names for the history-row and third-login adapters (ly_ds_login2, ly_ds_login3),
 * and the history row's delete confirmation.
 */
package com.obrelin.login.business.adapter

import com.obrelin.base.bean.LoginHistoryData
import com.obrelin.provider.common.deleteHistoryData

typealias LoginRecordAdapter = ly_ds_login2

typealias ThirdLoginAdapter = ly_ds_login3
