/*
 * Union server region; the H5 pay page is shown in Chinese for SHANG_HAI, else in English.
 */
package com.talletra.sdk.common.middle

enum class EnvironmentEnum { SHANG_HAI, OVERSEAS }
