package com.obrelin.base.config

/** SDK display languages (server keys zh, en, jp, zh_tw). */
enum class LanguageType {
    CHINESE, ENGLISH, JAPANESE, TRADITIONAL_CHINESE
}
