package com.talletra.sdk.common.define

/**
 * 语言类型的枚举
 *
 */
enum class LanguageEnum { CHINESE, ENGLISH, JAPANESE, TRADITIONAL_CHINESE, SYSTEM }
