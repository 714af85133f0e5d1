/*
 * Declares the callbacks ContactPresenter uses to report validation failures, request results,
 * loading state, QR pairing progress and navigation back to the screen.
 */
package com.renrarix.wuzzapp.main.contact

import android.content.Intent

interface ContactView {

    fun onNotLoginYet()
    fun onEmptyNumber()
    fun onMessageEmpty()
    fun onBlastSuccess()
    fun onErrorRequest()
    fun onLaunchIntent(intent: Intent)
    fun onBrowseContact()
    fun onShowHistoryConfirmation()
    fun onShowLoading()
    fun onHideLoading()
    fun onShowBarcode(qr: String?)
    fun onSyncUserDone()
    fun onBarcodeSuccess()

}
