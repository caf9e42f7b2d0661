/*
 * A plain enum of event kinds whose values carry no data or behaviour.
 */
package com.talletra.sdk.common.middle

enum class LyType {
    NO_TIME,

    /** 口令 */
    COMMAND,

    /** 退出游戏 */
    EXIT_GAME,

    /** 异地登陆 */
    IN_ANOTHER_PLACE_LOGIN,

    /** 会话过期 */
    SESSION_EXPIRED
}
