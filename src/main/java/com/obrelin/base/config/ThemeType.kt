package com.obrelin.base.config

/** SDK colour theme chosen by the host. */
enum class ThemeType {
    Dark, White
}
