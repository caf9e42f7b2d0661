/*
 * Stores and reads simple values in one private SharedPreferences file, reached through whichever
 * activity BaseConstance currently holds. Every getter and setter first calls getSp, which
 * refreshes the cached handle from that activity. Reads and writes therefore work once an activity
 * has been set at least once. Before that, getters return zero-like defaults and setters do
 * nothing. Maps are saved as one JSON string through Gson and parsed back on read.
 */
package com.obrelin.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obrelin.base.common.BaseConstance

object AppPrefsUtils {
    /**
     * Last handle obtained from an activity, kept so later calls still reach the file after
     * BaseConstance.activity becomes null.
     */
    private var cachedSp: SharedPreferences? = null

    private fun getSp(): SharedPreferences? {
        BaseConstance.activity?.let {
            cachedSp = it.getSharedPreferences("filed_user", Context.MODE_PRIVATE)
        }
        return cachedSp
    }

    fun getBoolean(key: String): Boolean {
        return getSp().let { it?.getBoolean(key, false) ?: false }
    }

    fun getInt(key: String): Int {
        return getSp().let { it?.getInt(key, 0) ?: 0 }
    }

    fun getLong(key: String): Long {
        return getSp().let { it?.getLong(key, 0L) ?: 0L }
    }

    fun getMap(key: String): HashMap<String, String> {
        return try {
            val result: HashMap<String,String> = Gson().fromJson(getSp().let { it?.getString(key, "") }, object : TypeToken<HashMap<String?, String?>?>() {}.type)
            result
        }catch (ex:Exception){
            // Any exception while parsing, or a key never saved, ends here, and callers get an
            // empty map.
            hashMapOf()
        }
    }

    fun getString(key: String): String {
        return getSp().let { it?.getString(key, "") ?: "" }
    }

    fun putBoolean(key: String, value: Boolean) {
        getSp().let {
            it?.edit()?.let { editor ->
                editor.putBoolean(key, value)
                // apply writes to disk asynchronously, but the new value is visible to the getters
                // right away.
                editor.apply()
            }
        }
    }

    fun putInt(key: String, value: Int) {
        getSp().let {
            it?.edit()?.let { editor ->
                editor.putInt(key, value)
                editor.apply()
            }
        }
    }

    fun putLong(key: String, value: Long) {
        getSp().let {
            it?.edit()?.let { editor ->
                editor.putLong(key, value)
                editor.apply()
            }
        }
    }

    fun putMap(key: String, value: HashMap<String,String>) {
        // The map is serialised before the preferences are looked up, so it is converted even when
        // no preferences are available and nothing gets saved.
        val data = Gson().toJson(value)
        getSp().let {
            it?.edit()?.let { editor ->
                editor.putString(key, data)
                editor.apply()
            }
        }
    }

    fun putString(key: String, value: String) {
        getSp().let {
            it?.edit()?.let { editor ->
                editor.putString(key, value)
                editor.apply()
            }
        }
    }

    fun remove(key: String) {
        getSp().let {
            it?.edit()?.let { editor ->
                editor.remove(key)
                editor.apply()
            }
        }
    }
}
