/*
 * Reads the debug switch of a JSON config shipped in the assets, or checks for one on the device.
 */
package com.talletra.sdk.common.utils

import android.app.Activity
import org.json.JSONObject
import java.io.File

object JsonUtils {

    fun getJsonDebug(fileName: String, activity: Activity): Boolean {
        return try {
            val text = activity.assets.open(fileName).use { it.readBytes().toString(Charsets.UTF_8) }
            JSONObject(text).optBoolean("debug")
        } catch (e: Exception) {
            false
        }
    }

    /** dir null = the app's external files folder. */
    fun hasJsonFileOnDevice(activity: Activity, dir: String?, fileName: String): Boolean {
        val folder = dir ?: activity.getExternalFilesDir(null)?.path ?: return false
        return File(folder, fileName).exists()
    }
}
