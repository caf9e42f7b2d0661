/*
 * Wraps the "ilong_sp" private SharedPreferences of BaseConstance.activity with typed getters and
 * setters, storing string maps as Gson JSON. The preferences object is fetched once, when this
 * object is first used. If the activity is null at that moment, sp stays null for the rest of the
 * process. Every getter then returns its default (false or 0 for numbers) and every setter does
 * nothing.
 */
package com.obrelin.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obrelin.base.common.BaseConstance

/**
 * SharedPreferences 存取工具，map 以 JSON 形式存储
 */
object OldAppPrefsUtils {

    private var sp: SharedPreferences? = null

    init {
        sp = BaseConstance.activity?.getSharedPreferences("ilong_sp", Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String): Boolean = sp?.getBoolean(key, false) ?: false

    fun getInt(key: String): Int = sp?.getInt(key, 0) ?: 0

    fun getLong(key: String): Long = sp?.getLong(key, 0L) ?: 0L

    fun getMap(key: String): HashMap<String, String> {
        return try {
            // A missing key is parsed as empty text. Any exception during parsing returns a
            // one-entry placeholder map instead of propagating.
            val json = sp?.getString(key, "") ?: ""
            val type = object : TypeToken<HashMap<String?, String?>?>() {}.type
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            hashMapOf("" to "")
        }
    }

    fun getString(key: String): String = sp?.getString(key, "") ?: ""

    fun putBoolean(key: String, value: Boolean) {
        // apply() writes asynchronously: later getters see the value at once, but it may reach
        // disk later.
        sp?.edit()?.apply {
            putBoolean(key, value)
            apply()
        }
    }

    fun putInt(key: String, value: Int) {
        sp?.edit()?.apply {
            putInt(key, value)
            apply()
        }
    }

    fun putLong(key: String, value: Long) {
        sp?.edit()?.apply {
            putLong(key, value)
            apply()
        }
    }

    fun putMap(key: String, value: HashMap<String, String>) {
        val json: String = Gson().toJson(value)
        sp?.edit()?.apply {
            putString(key, json)
            apply()
        }
    }

    fun putString(key: String, value: String) {
        sp?.edit()?.apply {
            putString(key, value)
            apply()
        }
    }

    fun remove(key: String) {
        sp?.edit()?.apply {
            remove(key)
            apply()
        }
    }

}
