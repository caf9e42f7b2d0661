/*
 * Right button of the switch-account confirm: closes the center and logs the user out, so the
 * game is told (logout) and asks for a new login.
 */
package com.obrelin.model.center.ui

import android.view.View
import com.obrelin.model.center.DSCenterManager

object SwitchAccountListener {

    fun getListener(): View.OnClickListener = View.OnClickListener {
        DSCenterManager.getInstance().logout()
    }
}
