package com.obrelin.base.bean

/** Server language dictionary (POST /dict/client). */
class LanguageConfigNew {
    var version: Int = 0
    var i18n: LanguageBean = LanguageBean()
}

/** String tables by server language key. */
class LanguageBean {
    var zh: MutableMap<String, String>? = null
    var zh_tw: MutableMap<String, String>? = null
    var en: MutableMap<String, String>? = null
    var jp: MutableMap<String, String>? = null
}
