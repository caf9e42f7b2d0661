/*
 * Checks the reply codec and the path a Retrofit call takes through BaseRepository into the SDK's
 * response types. A local backend serves v2/config. fetch calls it through a BaseRetrofitClient
 * subclass, decodes the body with LYSDKLayoutTool.d and parses errno, errinfo and data. It hands
 * the result to handleHttpOk, or any exception to handleHttpError. The tests then check which
 * ApiResponse subtype came back, along with its code, message and data.
 */
package com.obrelin.base.net

import android.app.Activity
import backend.BackendServer
import com.obrelin.base.bean.BaseEncryption
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.utils.AppPrefsUtils
import com.obrelin.wb.util.LYSDKLayoutTool
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import retrofit2.http.GET
import retrofit2.http.Query

@RunWith(RobolectricTestRunner::class)
class EncodedReplyTest {

    interface ConfigService {
        @GET("v2/config")
        suspend fun config(@Query("client_id") clientId: String): BaseEncryption
    }

    class Client(override val baseUrl: String) : BaseRetrofitClient() {
        /**
         * Adds nothing to the OkHttp builder, so the client runs with the base class's setup.
         */
        override fun handleBuilder(builder: OkHttpClient.Builder) {}
        val service: ConfigService get() = getService(ConfigService::class.java, baseUrl)
    }

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        BaseConstance.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        server = BackendServer.start(0)
        // Only client_id 7 gets an ok reply carrying pnvs_key; any other id gets errno 406 with
        // the message bad client.
        server.route("GET", "/v2/config") { r ->
            if (r.param("client_id") == "7") BackendServer.Reply.ok(mapOf("pnvs_key" to "键"))
            else BackendServer.Reply.error(406, "bad client")
        }
    }

    @After
    fun tearDown() {
        server.stop()
        BaseConstance.activity = null
    }

    /** Decodes a reply as the SDK repositories do: BaseEncryption → d → {errno, errinfo, data}. */
    private fun fetch(baseUrl: String, clientId: String): ApiResponse<String> = runBlocking {
        val repo = BaseRepository()
        try {
            val reply = Client(baseUrl).service.config(clientId)
            // Both res and len must be present, and len is passed to d as an Int together with
            // res.
            val json = JSONObject(LYSDKLayoutTool.d(reply.res!!, reply.len!!.toInt())!!)
            // errno, errinfo and data are copied into an ApiResponse for handleHttpOk to classify.
            repo.handleHttpOk(ApiResponse<String>().apply {
                code = json.optInt("errno")
                message = json.optString("errinfo")
                data = json.optString("data")
            })
        } catch (e: Exception) {
            // Any failure, including a failed connection, goes to handleHttpError.
            repo.handleHttpError(e)
        }
    }

    @Test
    fun codecRoundTrip() {
        val text = "{\"name\":\"玩家\"}"
        val bytes = text.toByteArray()
        val encoded = LYSDKLayoutTool.e(bytes)
        assertEquals(text, LYSDKLayoutTool.d(encoded, 0))
        // The length here is the UTF-8 byte count: the text has 13 characters but 17 bytes, since
        // each of the two Chinese characters takes three bytes. Passing 0 above gives the same
        // text.
        assertEquals(text, LYSDKLayoutTool.d(encoded, bytes.size))
        // Input that is not in the encoded form decodes to null.
        assertNull(LYSDKLayoutTool.d("%%not encoded%%", 0))
    }

    @Test
    fun successReplyBecomesApiSuccessResponse() {
        val response = fetch(server.url(), "7")
        assertTrue(response is ApiSuccessResponse)
        assertEquals("键", JSONObject(response.data!!).getString("pnvs_key"))
        // The request's query parameters are kept in prefs under the request path.
        assertEquals(mapOf("client_id" to "7"), AppPrefsUtils.getMap("/v2/config"))
    }

    @Test
    fun errnoAndTransportFailuresBecomeApiFailedResponse() {
        val refused = fetch(server.url(), "8")
        assertTrue(refused is ApiFailedResponse)
        // The errno becomes the failed response's code, and errinfo becomes its message.
        assertEquals(406, refused.code)
        assertEquals("bad client", refused.message)
        val url = server.url()
        server.stop()
        // With the server stopped the call cannot connect, and handleHttpError reports code -1000.
        assertEquals(-1000, fetch(url, "7").code)
    }
}
