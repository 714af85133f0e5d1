/*
 * Turns the base64 payload of a data URL into a Bitmap.
 */
package com.renrarix.wuzzapp.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

object BitmapUtils {

    /**
     * Decodes the base64 part of a data URL ("data:image/png;base64,<data>"). A value with no
     * comma throws ArrayIndexOutOfBoundsException.
     */
    fun convertStringToBitmap(dataUrl: String?): Bitmap? {
        // Index 1 holds everything after the first comma, because base64 text never contains a
        // comma. A null argument becomes the empty string first.
        val bytes = Base64.decode((dataUrl ?: "").split(",").toTypedArray()[1], Base64.DEFAULT)
        // decodeByteArray returns null when the bytes form no image, which is why the result is
        // nullable.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
