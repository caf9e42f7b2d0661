package com.obrelin.base.config

import com.obrelin.base.bean.LanguageBean

/** Server string tables per language, filled by LanguageUtils and read by getLanguageConfigInfo. */
object ServerLanguageConfig {
    @JvmStatic
    var languageBean: LanguageBean? = LanguageBean()
}
