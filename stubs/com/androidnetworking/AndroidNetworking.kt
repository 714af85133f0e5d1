/*
 * Stand-in for Fast Android Networking (not served by the registries): POST requests sent for real
 * through OkHttp off the main thread, the reply parsed with Gson and answered on the main thread.
 */
package com.androidnetworking

import com.androidnetworking.common.ANRequest
import okhttp3.OkHttpClient

/**
 * No initialize call is needed before requests here, unlike Fast Android Networking, which must be
 * initialized with a context first.
 */
object AndroidNetworking {
    internal val client = OkHttpClient()

    @JvmStatic
    fun post(url: String) = ANRequest.PostRequestBuilder(url)
}
