/* Stand-in for Fast Android Networking's listener of a parsed reply (see AndroidNetworking). */
package com.androidnetworking.interfaces

import com.androidnetworking.error.ANError

interface ParsedRequestListener<T> {
    fun onResponse(response: T?)
    fun onError(anError: ANError?)
}
