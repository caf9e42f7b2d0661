/*
 * Enumerates four languages; language() returns each constant's stored string, which for
 * traditional Chinese is written in upper case with an underscore.
 */
package com.talletra.laigu

enum class ChannelConfig(private val label: String) {

    /**简体中文*/
    LY_CHINESE("Chinese"),

    /**英文*/
    LY_ENGLISH("English"),

    /**日语*/
    LY_JAPANESE("Japanese"),

    /**繁体中文*/
    LY_TRADITIONAL_CHINESE("TRADITIONAL_CHINESE");
    fun language(): String {
        return label
    }
}
