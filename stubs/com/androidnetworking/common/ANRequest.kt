/*
 * Stand-in for Fast Android Networking's request and its builder (see AndroidNetworking). A reply
 * whose HTTP status is not 2xx, or no reply at all, reaches onError.
 */
package com.androidnetworking.common

import android.os.Handler
import android.os.Looper
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.concurrent.Executors

class ANRequest private constructor(private val request: Request, private val client: OkHttpClient) {

    fun <T> getAsObject(type: Class<T>, listener: ParsedRequestListener<T>) {
        executor.execute {
            val answer: () -> Unit = try {
                client.newCall(request).execute().use { response ->
                    val body = response.body()?.string()
                    if (response.isSuccessful) {
                        val parsed = Gson().fromJson(body, type);
                        { listener.onResponse(parsed) }
                    } else {
                        val error = ANError("HTTP ${response.code()}: $body", null);
                        { listener.onError(error) }
                    }
                }
            } catch (e: Exception) {
                val error = ANError(e.toString(), e);
                { listener.onError(error) }
            }
            main.post(answer)
        }
    }

    class PostRequestBuilder(private val url: String) {
        private var client = AndroidNetworking.client
        private var json: JSONObject? = null
        private val form = FormBody.Builder()

        fun addJSONObjectBody(body: JSONObject) = apply { json = body }

        /**
         * A null value goes out here as an empty string and a repeated key is sent twice, unlike
         * Fast Android Networking, which keeps one value per key in a map and hands a null value
         * to OkHttp, which rejects it.
         */
        fun addBodyParameter(key: String, value: String?) = apply { form.add(key, value ?: "") }

        fun setOkHttpClient(okHttpClient: OkHttpClient) = apply { client = okHttpClient }

        /** Requests go out in the order they are made, whatever their priority. */
        fun setPriority(priority: Priority) = this

        fun build(): ANRequest {
            val body = json?.let { RequestBody.create(MediaType.parse("application/json; charset=utf-8"), it.toString()) }
                    ?: form.build()
            return ANRequest(Request.Builder().url(url).post(body).build(), client)
        }
    }

    companion object {
        private val executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        private val main = Handler(Looper.getMainLooper())
    }
}
