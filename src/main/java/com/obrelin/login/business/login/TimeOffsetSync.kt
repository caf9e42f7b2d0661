/*
 * Stores the server timestamp minus the device clock in BaseConstance.offsetTime.
 */
package com.obrelin.login.business.login

import com.obrelin.base.common.BaseConstance
import com.obrelin.login.business.bean.TimeEntity

internal object TimeOffsetSync {
    suspend operator fun invoke(entity: TimeEntity) {
        val correctTs = entity.ts
        val localTime = System.currentTimeMillis()
        // Example: ts 1000 and local time 900 give an offset of 100.
        BaseConstance.offsetTime = correctTs - localTime
    }
}
