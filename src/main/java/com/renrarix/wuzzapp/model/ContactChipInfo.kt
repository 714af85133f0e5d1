/*
 * Pairs a contact number with a chip label; the label goes to ChipInfo.
 */
package com.renrarix.wuzzapp.model

import com.hootsuite.nachos.chip.ChipInfo

class ContactChipInfo(var no: CharSequence, name: CharSequence?): ChipInfo(name, Any()){
    /**
     * Starts null; the constructor's name argument does not set it.
     */
    var name: CharSequence? = null
}
