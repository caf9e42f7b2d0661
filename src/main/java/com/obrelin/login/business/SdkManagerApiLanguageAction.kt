/*
 * Refreshes the translation tables for four languages when the server's language config has a
 * version different from the one this action was built with. Each language pairs its own local map
 * with the matching i18n section of the config.
 */
package com.obrelin.login.business

import com.obrelin.base.bean.LanguageConfigNew
import com.obrelin.base.config.LanguageType
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.base.utils.LanguageUtils

internal class SdkManagerApiLanguageAction(
    private val version: Int,
    private val zhMap: Map<String, String>?,
    private val zhTwMap: Map<String, String>?,
    private val enMap: Map<String, String>?,
    private val jpMap: Map<String, String>?
) {
    suspend fun execute(lcn: LanguageConfigNew) {
        // Any difference, older or newer, triggers the refresh. When the versions match, nothing
        // is written.
        if (version != lcn.version) {
            // The new version is stored before the four language updates run.
            AppPrefsUtils.putInt("SERVER_VERSION", lcn.version)
            LanguageUtils.updateLanguage(
                LanguageType.CHINESE,
                zhMap,
                lcn.i18n.zh
            )
            LanguageUtils.updateLanguage(
                LanguageType.TRADITIONAL_CHINESE,
                zhTwMap,
                lcn.i18n.zh_tw
            )
            LanguageUtils.updateLanguage(
                LanguageType.ENGLISH,
                enMap,
                lcn.i18n.en
            )
            LanguageUtils.updateLanguage(
                LanguageType.JAPANESE,
                jpMap,
                lcn.i18n.jp
            )
        }
    }
}
