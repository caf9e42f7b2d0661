package com.talletra.laigu

/**
 * 赖鼓需要单独配置的参数Key值
 */

/**appId*/
const val LY_APP_ID = "LY_APP_ID"

/**游戏用户uid*/
const val LY_APP_UID = "LY_APP_UID"

/**游戏用户昵称*/
const val LY_APP_USER_NAME = "LY_APP_USER_NAME"

/**调试模式*/
const val LY_DEBUG = "LY_DEBUG"

/**深色/浅色模式*/
const val LY_THEME_DARK = "LY_THEME_DARK"

/**沙盒环境*/
const val LY_PAY_SAND_BOX = "LY_PAY_SAND_BOX"

/**session*/
const val LY_SESSION = "session"

/**默认语言
 * @see com.talletra.laigu.ChannelConfig*/
const val LY_LANGUAGE_TYPE = "LY_LANGUAGE_TYPE"

/**水印字体颜色
 * 例如：0x000000
 * */
const val LY_WATER_MARK_COLOR = "LY_WATER_MARK_COLOR"

/**水印字体大小
 * 12
 * */
const val LY_WATER_MARK_FONT_SIZE = "LY_WATER_MARK_FONT_SIZE"


/**
 * 商品包号PackID
 */
const val LY_PACK_KEY = "LAI_GU_PACK_KEY"

/**
 * 返回按钮
 */
const val LY_BACK_KEY = "LY_BACK_KEY"
