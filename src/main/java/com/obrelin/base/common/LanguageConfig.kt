package com.obrelin.base.common

import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.ServerLanguageConfig

/** Server text for [key] in the current SDK language, or null when the table lacks it. */
fun getLanguageConfigInfo(key: String): String? {
    val bean = ServerLanguageConfig.languageBean ?: return null
    val table = when (BaseConstance.currentLanguage) {
        LanguageType.CHINESE -> bean.zh
        LanguageType.TRADITIONAL_CHINESE -> bean.zh_tw
        LanguageType.ENGLISH -> bean.en
        LanguageType.JAPANESE -> bean.jp
    }
    return table?.get(key)
}
