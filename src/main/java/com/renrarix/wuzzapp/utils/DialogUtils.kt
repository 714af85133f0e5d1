/*
 * Builds a cancelable AlertDialog with a title, a message and two buttons, then returns it
 * unshown, so the caller decides when to call show().
 */
package com.renrarix.wuzzapp.utils

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

/**
 *
 * Show a general dialog Alert.
 *
 */


class DialogUtils {
    companion object {
        fun getAlertDialog(context: Context, title: String, message: String, ok: String, cancel: String, okClickListener: DialogInterface.OnClickListener?, cancelClickListener: DialogInterface.OnClickListener?): AlertDialog {

            val dialogBuilder = AlertDialog.Builder(context)
            dialogBuilder.setTitle(title)
            dialogBuilder.setMessage(message)

            // A null listener is replaced with one that only dismisses the dialog, so either
            // button always closes it; setCancelable(true) also lets the back key close it.
            dialogBuilder.setCancelable(true)
                    .setNegativeButton(cancel, cancelClickListener ?: DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    }).setPositiveButton(ok, okClickListener ?: DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    })
            return dialogBuilder.create()
        }
    }
}
