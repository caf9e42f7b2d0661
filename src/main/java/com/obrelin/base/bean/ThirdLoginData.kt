package com.obrelin.base.bean

/** One third-party login tile, by login type. */
data class ThirdLoginData(var type: Int)
