/* Stand-in for Fast Android Networking's request error (see AndroidNetworking). */
package com.androidnetworking.error

/**
 * Only a message and a cause are kept here, unlike Fast Android Networking's ANError, which also
 * carries an error code, body and detail.
 */
class ANError(message: String, cause: Throwable?) : Exception(message, cause)
