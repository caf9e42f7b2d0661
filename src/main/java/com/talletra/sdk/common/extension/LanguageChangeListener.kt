/*
 * Told when the SDK's language setting changes.
 */
package com.talletra.sdk.common.extension

import com.talletra.sdk.common.define.LanguageEnum

interface LanguageChangeListener {
    fun languageChange(language: LanguageEnum)
}
