package com.obrelin.base.utils

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import com.obrelin.base.common.BaseConstance
import java.util.UUID

/** Device helpers of the SDK. */
object LYSDKUtils {

    private const val KEY_GUEST_ID = "GUEST_ID"

    @Suppress("DEPRECATION")
    fun isNetWorkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }

    fun doCopyText(context: Context?, text: String?) {
        val cm = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        cm.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    /** This device's guest id, made once and kept until [clearGuestId]. */
    fun getGuestId(): String {
        val id = AppPrefsUtils.getString(KEY_GUEST_ID)
        if (id.isNotEmpty()) return id
        return UUID.randomUUID().toString().also { AppPrefsUtils.putString(KEY_GUEST_ID, it) }
    }

    /** Forgets the guest id, so the next guest login makes a new guest. */
    fun clearGuestId() {
        AppPrefsUtils.remove(KEY_GUEST_ID)
    }

    /** Device id (ANDROID_ID), or null without an activity. */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String? {
        val activity = BaseConstance.activity ?: return null
        return Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getDeviceCPU(): String? = Build.SUPPORTED_ABIS.firstOrNull()
}
