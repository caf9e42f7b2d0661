/*
 * Names four channel functions as plain enum constants with no attached data.
 */
package com.talletra.laigu

enum class ChannelFun {

    LY_SHOW_USER_CENTER,
    LY_BIND_EMAIL,
    LY_GET_BIND_RESULT,
    LY_SHOW_WATER_MARK
}
