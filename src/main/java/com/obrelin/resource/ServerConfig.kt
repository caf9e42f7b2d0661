/*
 * Build-time server and theme settings. The base URLs come from assets/server_config.properties,
 * which the app ships, read through BaseConstance.activity's application context on first use
 * once an activity is set; until then (or if the file is absent) the defaults below hold.
 * Assigning a URL fixes it for the process (tests and the start command do this).
 */
package com.obrelin.resource

import android.content.Context
import com.obrelin.base.baselibrary.R
import com.obrelin.base.common.BaseConstance
import java.util.Properties

object ServerConfig {

    private const val FILE = "server_config.properties"
    private const val DEFAULT_URL = "http://127.0.0.1:18080/"
    private var loaded = false

    @JvmStatic
    var releaseURL: String = DEFAULT_URL
        get() {
            ensureLoaded()
            return field
        }
        set(value) {
            loaded = true
            field = value
        }

    @JvmStatic
    var qaURL: String = DEFAULT_URL
        get() {
            ensureLoaded()
            return field
        }
        set(value) {
            loaded = true
            field = value
        }

    @JvmStatic
    val themeDark: Int = R.style.LY_SDK_Theme_Dark

    @JvmStatic
    val themeWhite: Int = R.style.LY_SDK_Theme_White

    private fun ensureLoaded() {
        if (!loaded) BaseConstance.activity?.let { load(it) }
    }

    /** Reads the shipped settings file; keys it lacks keep their values. */
    @JvmStatic
    fun load(context: Context) {
        loaded = true
        val props = Properties()
        runCatching { context.applicationContext.assets.open(FILE).use { props.load(it) } }
        props.getProperty("release_url")?.trim()?.takeIf { it.isNotEmpty() }?.let { releaseURL = it }
        props.getProperty("qa_url")?.trim()?.takeIf { it.isNotEmpty() }?.let { qaURL = it }
    }
}
