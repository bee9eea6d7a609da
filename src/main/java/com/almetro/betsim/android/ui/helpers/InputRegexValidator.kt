/*
 * Checks an EditText against a regex and shows an error when the field loses focus holding text
 * that does not match. The constructor computes the first isValid and builds the error message
 * from the surrounding layout's hint. It then installs a focus listener that revalidates and a key
 * listener that clears the error on any key, so the error stays visible only until the user types
 * again.
 */
package com.almetro.betsim.android.ui.helpers

import android.view.KeyEvent
import android.view.View
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout
import com.almetro.betsim.android.R

import java.util.regex.Pattern

class InputRegexValidator(val editText: EditText, val regexValidator: String) {

    /**
     * Looks two parents up for the TextInputLayout. Any exception, such as a failed cast, leaves
     * this null, and errors are then set on the EditText alone.
     */
    val inputLayout: TextInputLayout? =
        try {
            this.editText.parent.parent as TextInputLayout
        } catch (e: Exception) {
            null
        }
    var isValid: Boolean
    var messageError: String

    companion object {
        const val REGEX_CREDIT_CARD_NUMBER =
            "^(?:4[0-9]{12}(?:[0-9]{3})?|(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}|3[47][0-9]{13}|3(?:0[0-5]|[68][0-9])[0-9]{11}|6(?:011|5[0-9]{2})[0-9]{12}|(?:2131|1800|35\\d{3})\\d{11})\$"
        val REGEX_CREDIT_CARD_EXPIRATION_DATE = "^20[0-9]{2}\\/[01][0-9]$"
        val REGEX_CREDIT_CARD_SECURITY_CODE_DEFAULT = "^[0-9]{3,4}\$"
        val REGEX_PERSON_NAME = "^[a-zA-Z]+(([',. -][a-zA-Z ])?[a-zA-Z]*)*\$"
        val REGEX_PERSON_DNI = "^.+$"
        val REGEX_PERSON_PHONE = "^\\(?\\+?[0-9]{1,4}?\\)?[0-9]{6,12}$"
        val REGEX_PERSON_EMAIL = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}"
    }

    init {
        this.isValid = this.isValidMatch()
        // Fills the error string with the layout's hint, or with an empty string when there is no
        // layout or hint.
        this.messageError = String.format(
            editText.context.getString(R.string.msg_error_format_input_invalid),
            this.inputLayout?.hint ?: ""
        )
        this.editText.onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    val currentIsError = !hasFocus && !isValidMatch()
                    isValid = !currentIsError
                    if (currentIsError) {
                        showError()
                    }
                }
            }
        this.editText.setOnKeyListener(
            object : View.OnKeyListener {
                override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    hideError()
                    // Returning false leaves the key unconsumed, so the text still changes.
                    return false
                }
            }
        )

    }

    /**
     * Compiles the pattern on each call and requires the whole text to match, not just part of it.
     */
    private fun isValidMatch(): Boolean =
        Pattern.compile(this.regexValidator)
            .matcher(this.editText.text)
            .matches()

    private fun showError() {
        this.inputLayout?.isErrorEnabled = true
        this.editText.error = this.messageError
    }

    private fun hideError() {
        this.inputLayout?.isErrorEnabled = false
        this.editText.error = null
    }
}
