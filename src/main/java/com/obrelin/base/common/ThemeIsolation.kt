package com.obrelin.base.common

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import com.obrelin.base.config.ThemeType
import com.obrelin.resource.ServerConfig

/** Gives SDK views the SDK theme (dark or white), whatever the host activity's theme is. */
object ThemeIsolation {

    private fun sdkTheme(): Int {
        if (BaseConstance.theme != 0) return BaseConstance.theme
        return if (BaseConstance.themeType == ThemeType.Dark) ServerConfig.themeDark else ServerConfig.themeWhite
    }

    @JvmStatic
    fun wrapContext(context: Context): Context = ContextThemeWrapper(context, sdkTheme())

    @JvmStatic
    fun wrapInflater(inflater: LayoutInflater?): LayoutInflater? =
        inflater?.let { it.cloneInContext(wrapContext(it.context)) }
}
