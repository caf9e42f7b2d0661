/*
 * Keeps each language's string table in two places: a JSON text file per language under the
 * activity's files directory, and the matching map field of ServerLanguageConfig.languageBean. It
 * also maps LanguageType to locales, file names and server keys. loadLanguage reads a file, and
 * updateLanguage merges server values into it. saveLanguage then writes the result to the file
 * first and to the in-memory field second. A null LanguageType is treated as simplified Chinese
 * throughout.
 */
package com.obrelin.base.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.config.LanguageType
import com.obrelin.base.config.ServerLanguageConfig
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.Locale

/**
 * 语言工具类
 */
object LanguageUtils {

    /**
     * Japanese maps to Locale.JAPAN, which carries a country, while English uses the language-only
     * Locale.ENGLISH.
     */
    private fun getLocaleByLanguage(language: LanguageType): Locale {
        return when (language) {
            LanguageType.CHINESE -> Locale.SIMPLIFIED_CHINESE
            LanguageType.ENGLISH -> Locale.ENGLISH
            LanguageType.JAPANESE -> Locale.JAPAN
            LanguageType.TRADITIONAL_CHINESE -> Locale.TRADITIONAL_CHINESE
        }
    }

    /**
     * Null falls back to the simplified Chinese file, matching the null branch of
     * saveLanguageToLocal so that file and memory use the same slot.
     */
    private fun getTypeFileName(type: LanguageType?): String {
        return when (type) {
            LanguageType.CHINESE -> "language_zh"
            LanguageType.ENGLISH -> "language_en"
            LanguageType.JAPANESE -> "language_jp"
            LanguageType.TRADITIONAL_CHINESE -> "language_tw"
            null -> "language_zh"
        }
    }

    /**
     * 获取后台语言类型的服务器key
     */
    fun getLang(): String {
        // The server keys differ from the file suffixes for traditional Chinese: "zh_tw" here but
        // "tw" in the file name, while Japanese is "jp" in both.
        return when (BaseConstance.currentLanguage) {
            LanguageType.CHINESE -> "zh"
            LanguageType.ENGLISH -> "en"
            LanguageType.JAPANESE -> "jp"
            LanguageType.TRADITIONAL_CHINESE -> "zh_tw"
        }
    }

    /**
     * 获取系统语言
     */
    fun getSystemLanguage(): LanguageType {
        return when (Locale.getDefault().language) {
            "zh" -> {
                // Only a bare zh or zh-CN counts as simplified. Any other country, such as TW or
                // HK, selects traditional, and every language other than zh or ja becomes English.
                if (Locale.getDefault().country == "" || Locale.getDefault().country == "CN") {
                    LanguageType.CHINESE
                } else {
                    LanguageType.TRADITIONAL_CHINESE
                }
            }
            "ja" -> {
                LanguageType.JAPANESE
            }
            else -> {
                LanguageType.ENGLISH
            }
        }
    }

    fun isEn(): Boolean {
        return BaseConstance.currentLanguage == LanguageType.ENGLISH
    }

    @get:JvmName("isZHProperty") val isZH: Boolean get() = isZH()

    fun isZH(): Boolean {
        return BaseConstance.currentLanguage == LanguageType.CHINESE
    }

    fun loadLanguage(type: LanguageType?): Map<*, *>? {
        val fileName = "${getTypeFileName(type)}.txt"
        val file = File("${BaseConstance.activity?.filesDir?.path}/$fileName")

        // Creating an empty file on first use makes readText return empty text instead of
        // throwing. Gson then yields null, which callers can pass on as fileLanguage to
        // updateLanguage.
        if (!file.exists()) {
            file.createNewFile()
        }
        val json = file.readText()

        return Gson().fromJson(json, MutableMap::class.java)
    }

    fun saveLanguage(type: LanguageType?, language: Map<*, *>?) {
        saveLanguageToFile(type, language)
        saveLanguageToLocal(type, language)
    }

    fun saveLanguageToFile(type: LanguageType?, language: Map<*, *>?) {
        val fileName = "${getTypeFileName(type)}.txt"
        val file = File("${BaseConstance.activity?.filesDir?.path}/$fileName")
        // FileWriter without the append flag truncates, so each save replaces the whole file.
        val fileWriter = FileWriter(file)
        val bufferedWriter = BufferedWriter(fileWriter)

        // HTML escaping is off, so characters such as < > & = stay literal in the stored JSON
        // rather than becoming unicode escapes.
        val json = GsonBuilder().disableHtmlEscaping().create().toJson(language)
        bufferedWriter.write(json)
        bufferedWriter.close()
    }

    /**
     * 保存指定语言
     */
    fun saveLanguageToLocal(type: LanguageType?, language: Map<*, *>?) {
        // A null languageBean makes every branch a no-op. The unchecked cast assumes string keys
        // and values.
        when (type) {
            LanguageType.CHINESE -> {
                ServerLanguageConfig.languageBean?.zh = language as MutableMap<String, String>?
            }

            LanguageType.JAPANESE -> {
                ServerLanguageConfig.languageBean?.jp = language as MutableMap<String, String>?
            }

            LanguageType.TRADITIONAL_CHINESE -> {
                ServerLanguageConfig.languageBean?.zh_tw = language as MutableMap<String, String>?
            }

            LanguageType.ENGLISH -> {
                ServerLanguageConfig.languageBean?.en = language as MutableMap<String, String>?
            }

            null -> {
                ServerLanguageConfig.languageBean?.zh = language as MutableMap<String, String>?
            }
        }
    }

    /**
     * Changes the locale on the given context's Resources in place; a null context does nothing.
     */
    fun setSDKLanguage(context: Context?, newLanguage: LanguageType) {
        context?.apply {
            val resources = resources
            val configuration = resources.configuration
            configuration.setLocale(getLocaleByLanguage(newLanguage))
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }

    fun updateLanguage(type: LanguageType?, fileLanguage: Map<*, *>?, serverLanguage: Map<String, String>?) {
        // With no server data, only the in-memory field is refreshed from the file map, and the
        // file is left as is.
        if (serverLanguage == null) {
            saveLanguageToLocal(type, fileLanguage)
        } else if (fileLanguage == null) {
            saveLanguage(type, serverLanguage)
        } else {
            // Server values overwrite the file map only for keys it already has, and new server
            // keys are dropped. Example: file {a:1, b:2} and server {b:9, c:3} give {a:1, b:9}. If
            // the file map is empty, the inner loop never runs, so nothing is merged.
            val serverKeys = mutableListOf<String>()
            val serverValues = mutableListOf<String>()
            serverLanguage.forEach {
                serverKeys.add(it.key)
                serverValues.add(it.value)
            }
            // The file map is changed in place and then saved as the merged result.
            val mergedMap = fileLanguage as MutableMap<String, String>
            if (serverKeys.size != 0) {
                serverKeys.forEachIndexed { index, key ->
                    for (entry in mergedMap) {
                        if (mergedMap.containsKey(key)) {
                            mergedMap[key] = serverValues[index]
                            break
                        }
                    }
                }
            }

            saveLanguage(type, mergedMap)
        }
    }
}
