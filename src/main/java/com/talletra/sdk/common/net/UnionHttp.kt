/*
 * Calls the union server: form fields POSTed to unionUrl + path, a JSON reply
 * {"code": 0 = ok, "msg": text, "data": object}. The request runs on the shared pool; the result
 * comes back on the main thread.
 */
package com.talletra.sdk.common.net

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.talletra.sdk.common.ex.unionUrl
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object UnionHttp {

    /** Code given for a request that got no usable reply. */
    const val NET_ERROR = 18302

    private val main = Handler(Looper.getMainLooper())

    fun post(path: String, fields: Map<String, String>, fail: (Int, String) -> Unit, succeed: (JSONObject) -> Unit) {
        val url = (unionUrl ?: "") + path
        ThreadPoolUtils.instance.execute(Runnable {
            val reply = try {
                JSONObject(request(url, fields))
            } catch (e: Exception) {
                Log.e("CHANNEL_TAG", "union $path failed", e)
                JSONObject().put("code", NET_ERROR).put("msg", e.message ?: "network error")
            }
            main.post {
                val code = reply.optInt("code", NET_ERROR)
                if (code == 0) succeed(reply.optJSONObject("data") ?: JSONObject())
                else fail(code, reply.optString("msg"))
            }
        })
    }

    private fun request(url: String, fields: Map<String, String>): String {
        val body = fields.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(body.toByteArray()) }
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }
}
