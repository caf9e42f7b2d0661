/*
 * Receives the host's configuration changes, such as orientation or locale.
 */
package com.talletra.sdk.common.extension

import android.content.res.Configuration

interface OnConfigurationChangedMiddleware {
    fun config(configuration: Configuration)
}
