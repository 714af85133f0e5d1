/*
 * Stand-in for Crashlytics (a crash-reporting service the registries don't serve): a reported
 * exception is written to the log instead.
 */
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    @JvmStatic
    fun logException(throwable: Throwable?) {
        Log.w("Crashlytics", "logException", throwable)
    }
}
