package com.almetro.betsim.android.ui.listeners

import android.text.Editable
import android.text.TextWatcher

/**
 * Text watcher that invokes a callback when text is added to a text entry field.
 */
class TextWatcherOnTextChanged(val onTextChanged: (String) -> Unit): TextWatcher {
    var textBefore: String = ""

    override fun beforeTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        textBefore = text.toString()
    }

    override fun afterTextChanged(p0: Editable?) {}

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        // Only a longer text triggers the callback, so deletions are ignored. So is a same-length
        // replacement, e.g. "ab" to "ac".
        if (textBefore.length < text.length) {
            onTextChanged.invoke(text.toString())
        }
    }
}
