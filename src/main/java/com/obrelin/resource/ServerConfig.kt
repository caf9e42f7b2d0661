/*
 * Build-time server and theme settings. The base URLs come from assets/server_config.properties,
 * which the app ships, read on first use; until it can be read the defaults below hold.
 * Assigning a URL fixes it for the process (tests and the start command do this).
 */
package com.obrelin.resource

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

    /** Reads the shipped file once: through the activity's assets, else from the APK on the class path. */
    private fun ensureLoaded() {
        if (loaded) return
        val input = BaseConstance.activity?.let { runCatching { it.applicationContext.assets.open(FILE) }.getOrNull() }
            ?: ServerConfig::class.java.classLoader?.getResourceAsStream("assets/$FILE")
            ?: return
        val props = Properties()
        runCatching { input.use { props.load(it) } }
        loaded = true
        props.getProperty("release_url")?.trim()?.takeIf { it.isNotEmpty() }?.let { releaseURL = it }
        props.getProperty("qa_url")?.trim()?.takeIf { it.isNotEmpty() }?.let { qaURL = it }
    }
}
