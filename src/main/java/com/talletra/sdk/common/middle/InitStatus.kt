/*
 * Init progress of a channel: running, succeeded or failed.
 */
package com.talletra.sdk.common.middle

enum class InitStatus { INIT_ING, INIT_SUCCESS, INIT_FAIL }
