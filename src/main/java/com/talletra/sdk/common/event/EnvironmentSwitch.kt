/*
 * Applies the environment init parameters: CHANNEL_FORMAL_ENVIRONMENT (server region) and
 * CHANNEL_TEST_ENVIRONMENT (test flag).
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.ex.FORMAL
import com.talletra.sdk.common.ex.TEST_ENVIRONMENT
import com.talletra.sdk.common.middle.EnvironmentEnum

object FormalEnvironmentSwitch : (Enum<*>) -> Unit {
    override fun invoke(environment: Enum<*>) {
        if (environment is EnvironmentEnum) FORMAL = environment
    }
}

var TestEnvironmentSwitch: Boolean
    get() = TEST_ENVIRONMENT
    set(value) {
        TEST_ENVIRONMENT = value
    }
