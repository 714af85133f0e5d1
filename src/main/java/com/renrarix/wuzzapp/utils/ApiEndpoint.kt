package com.renrarix.wuzzapp.utils

/**
 *
 * All information about endpoint dependencies and url.
 *
 */


object ApiEndpoint {
    /**
     * The service's address, the one setting: the system property wuzzapp.api.host, else the
     * default. The start and the tests point it at the local stand-in.
     */
    var HOST: String = System.getProperty("wuzzapp.api.host") ?: "https://www.blaster.example"

    /**
     * Each endpoint is an absolute URL used as a full request address.
     */
    val DISCONNECT: String get() = "$HOST/user/disconnect"
    val BLAST_SCAN: String get() = "$HOST/message/scan"
    val BLAST_MESSAGE: String get() = "$HOST/message/blast"
}
