/*
 * The presenter calls this back after a message delete succeeds.
 */
package com.renrarix.wuzzapp.main.history

interface HistoryView {
    fun onMessageDeleted()
}
