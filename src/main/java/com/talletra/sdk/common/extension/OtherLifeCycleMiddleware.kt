/*
 * Configuration changes and permission results, forwarded from the host activity to a channel.
 */
package com.talletra.sdk.common.extension

import android.content.res.Configuration

interface OtherLifeCycleMiddleware {
    fun onConfigurationChanged(newConfig: Configuration)
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}
