/*
 * Posts JSON requests to the family server over HttpURLConnection and parses the JSON replies with
 * Gson. Each public call names a path and a reply type and hands both to post. post reads the base
 * address from AppPrefs on every request, so a changed setting applies to the next call. The calls
 * block the calling thread, and IdentityViewModel runs them on Dispatchers.IO.
 */
package com.tencent.business.source.remote

import android.content.Context
import com.google.gson.Gson
import com.tencent.business.bean.OuterMainlandHKCardOCRReq
import com.tencent.business.bean.OuterMainlandHKCardOCRResp
import com.tencent.business.bean.QueryDisabilityCertStatusReq
import com.tencent.business.bean.QueryDisabilityCertStatusResp
import com.tencent.business.bean.UploadDisabilityCertReq
import com.tencent.business.bean.UploadDisabilityCertResp
import storage.AppPrefs
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * HTTP client of the family server: JSON bodies posted to the address set under [SERVER_URL_KEY].
 */
class FamilyApi(private val context: Context) {
    private val gson = Gson()

    fun queryDisabilityCertStatus(req: QueryDisabilityCertStatusReq) =
        post("/disability/status", req, QueryDisabilityCertStatusResp::class.java)

    fun uploadDisabilityCert(req: UploadDisabilityCertReq) =
        post("/disability/upload", req, UploadDisabilityCertResp::class.java)

    fun ocrHKCard(req: OuterMainlandHKCardOCRReq) = post("/hkcard/ocr", req, OuterMainlandHKCardOCRResp::class.java)

    /**
     * The path is appended to the stored base as plain text, so a base that ends in "/" gives a
     * doubled slash. Any status other than 200 throws IOException with the path and code, even
     * another 2xx code. The connection is disconnected on both paths.
     */
    private fun <T> post(path: String, body: Any, type: Class<T>): T {
        val base = AppPrefs.getInstance(context).getString(SERVER_URL_KEY, DEFAULT_SERVER_URL)
        val connection = URL(base + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // toByteArray encodes as UTF-8, which matches the charset named in the header above.
            connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("$path answered ${connection.responseCode}")
            }
            return connection.inputStream.reader().use { gson.fromJson(it, type) }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val SERVER_URL_KEY = "family_server_url"
        const val DEFAULT_SERVER_URL = "http://localhost:8080"
    }
}
