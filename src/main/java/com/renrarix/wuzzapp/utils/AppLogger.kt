package com.renrarix.wuzzapp.utils

import timber.log.Timber

/**
 * This is a thin wrapper over Timber, which logs nothing until a Tree is planted.
 */
object AppLogger {

    /**
     * Show a debug log message with default TAG
     *
     * @param message is the message will be logged
     */
    fun d(message: String?, vararg objects: Any) {
        // Timber treats message as a format string only when objects is non-empty.
        Timber.d(message, *objects)
    }

    /**
     * Show a debug log message with default TAG
     *
     * @param t is the throwable to log
     */
    fun d(t: Throwable?, message: String?, vararg objects: Any) {
        Timber.d(t, message, *objects)
    }

    /**
     * Show a log message with default TAG
     *
     * @param message is the message will be logged
     */
    fun i(message: String?, vararg objects: Any) {
        Timber.i(message, *objects)
    }

    /**
     * Show a log message with default TAG
     *
     * @param t is the throwable to log
     */
    fun i(t: Throwable?, message: String?, vararg objects: Any) {
        Timber.i(t, message, *objects)
    }

    fun w(message: String?, vararg objects: Any) {
        Timber.w(message, *objects)
    }

    fun w(t: Throwable?, message: String?, vararg objects: Any) {
        Timber.w(t, message, *objects)
    }

    /**
     * Unlike the other levels, e accepts null format arguments.
     */
    fun e(message: String?, vararg objects: Any?) {
        Timber.e(message, *objects)
    }

    fun e(t: Throwable?, message: String?, vararg objects: Any?) {
        Timber.e(t, message, *objects)
    }

    /**
     * Plants Timber's DebugTree, once however often the start calls it.
     */
    fun init() {
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
    }
}
