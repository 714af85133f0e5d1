/*
 * Holds a session value and a QR string; both start null.
 */
package com.renrarix.wuzzapp.model

class Session{
    var session: String? = null
    var qr: String? = null
}
