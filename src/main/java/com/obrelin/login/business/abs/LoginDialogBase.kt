/*
 * Base for login dialogs that inflates the subclass layout through a theme-wrapped inflater,
 * passes the new view to initView, and cancels the dialog's coroutine scope on destroy.
 */
package com.obrelin.login.business.abs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obrelin.base.common.ThemeIsolation

import kotlinx.coroutines.cancel

abstract class LoginDialogBase: LoginDialogCore() {
    abstract override fun getLayout(): Int

    abstract override fun initView(view: View)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If the wrapped inflater is null, no view is made and initView is skipped.
        return ThemeIsolation.wrapInflater(inflater)?.inflate(getLayout(), container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.let { initView(it) }
    }

    override fun onDestroy() {
        // Stops this dialog's running coroutines before the fragment is torn down.
        cancel()
        super.onDestroy()
    }
}
