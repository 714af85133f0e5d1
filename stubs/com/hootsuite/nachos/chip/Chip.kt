/*
 * Stand-ins for the Nachos chip types (not served by the registries): a chip shown in a
 * NachoTextView, and what setTextWithChips makes one from.
 */
package com.hootsuite.nachos.chip

interface Chip {
    val text: CharSequence
}

open class ChipInfo(val text: CharSequence?, val data: Any?)
