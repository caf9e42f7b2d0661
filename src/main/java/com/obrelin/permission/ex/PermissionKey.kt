/*
 * Ties each kind of permission a prompt can describe to its Android manifest permission string,
 * held in `permission`.
 */
package com.obrelin.permission.ex

import android.Manifest

/** Android permissions a permission prompt can describe. */
enum class PermissionKey(val permission: String) {
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
    CAMERA(Manifest.permission.CAMERA),
    MICROPHONE(Manifest.permission.RECORD_AUDIO),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    /**
     * Android only asks for POST_NOTIFICATIONS at runtime from API 33 on.
     */
    NOTIFICATIONS(Manifest.permission.POST_NOTIFICATIONS),
}
