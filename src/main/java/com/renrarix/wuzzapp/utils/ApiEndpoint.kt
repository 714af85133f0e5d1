package com.renrarix.wuzzapp.utils

/**
 *
 * All information about endpoint dependencies and url.
 *
 */


object ApiEndpoint {
    /**
     * Each constant is an absolute URL used as a full request address.
     */
    const val DISCONNECT: String = "https://www.blaster.example/user/disconnect"
    const val BLAST_SCAN: String = "https://www.blaster.example/message/scan"
    const val BLAST_MESSAGE: String = "https://www.blaster.example/message/blast"
}
