/*
 * Number and name of a recipient; the empty constructor serves Firestore.
 */
package com.renrarix.wuzzapp.model

data class Phone(val no: String, val name: String) {
    constructor(): this("", "")
}
