/*
 * Stand-ins for the Nachos chip types (not served by the registries): a chip shown in a
 * NachoTextView, and what setTextWithChips makes one from.
 */
package com.hootsuite.nachos.chip

interface Chip {
    val text: CharSequence
}

/** A chip shows text; data, whatever the caller keeps with it, is not read here. */
open class ChipInfo(val text: CharSequence?, data: Any?)
