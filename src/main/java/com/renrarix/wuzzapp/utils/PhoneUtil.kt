package com.renrarix.wuzzapp.utils

import java.util.regex.Pattern

/**
 *
 * Utility for PhoneNumber handling. Define regex and validation method and API.
 *
 */


class PhoneUtil (){

    companion object {

        fun isPhoneValid(number: String): Boolean {

            // The number needs a leading plus and then 8 to 20 digits, with no spaces or dashes.
            val p = Pattern.compile("^[+][0-9]{8,20}$")

            return p.matcher(number).matches()

        }
    }

}
