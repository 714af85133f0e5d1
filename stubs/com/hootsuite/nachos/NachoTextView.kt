/*
 * Stand-in for the Nachos chip text field (not served by the registries): an EditText whose
 * typed text becomes a chip when a terminator character is typed. A chip is a marked, shaded
 * stretch of the text; chips are parted by a space, so one chip's field reads as just its text.
 */
package com.hootsuite.nachos

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.BackgroundColorSpan
import android.util.AttributeSet
import com.hootsuite.nachos.chip.Chip
import com.hootsuite.nachos.chip.ChipInfo

class NachoTextView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private val terminators = HashSet<Char>()
    private var chipping = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (!chipping) chipify(s)
            }
        })
    }

    /** Every terminator turns the text typed before it into a chip, whatever the behaviour. */
    fun addChipTerminator(terminator: Char, behavior: Int) {
        terminators.add(terminator)
    }

    val allChips: List<Chip>
        get() = text!!.let { s -> s.getSpans(0, s.length, ChipSpan::class.java).sortedBy { s.getSpanStart(it) } }

    fun setTextWithChips(chips: List<ChipInfo>) {
        setText("")
        chips.forEach { addChip(text!!, text!!.length, it.text ?: "") }
    }

    private fun chipify(s: Editable) {
        chipping = true
        while (true) {
            val at = s.indexOfFirst { it in terminators }
            if (at < 0) break
            val from = allChips.map { s.getSpanEnd(it) }.filter { it <= at }.maxOrNull() ?: 0
            val typed = s.substring(from, at).trim()
            s.delete(from, at + 1)
            if (typed.isNotEmpty()) addChip(s, from, typed)
        }
        chipping = false
    }

    private fun addChip(s: Editable, at: Int, chipText: CharSequence) {
        val start = if (at > 0) at + 1 else at
        s.insert(at, if (at > 0) " $chipText" else chipText)
        s.setSpan(ChipSpan(chipText.toString()), start, start + chipText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private class ChipSpan(override val text: CharSequence) : BackgroundColorSpan(0xFFB2DFDB.toInt()), Chip
}
