package com.obrelin.base.config

/** Kind of the logged-in account: normal user, visitor (guest) account, or game guest. */
enum class UserType {
    TYPE_USER_NORMAL, TYPE_USER_GUEST, TYPE_GAME_GUEST
}
