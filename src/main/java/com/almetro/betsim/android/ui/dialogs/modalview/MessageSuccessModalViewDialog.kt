/*
 * Shows a success message plus an optional extra line in a modal dialog, taking either String or
 * Spanned text for both. An extra set before build is rendered into the inflated layout, which
 * build then hands to ModalViewDialog.build for the scroll wrapper and close button.
 */
package com.almetro.betsim.android.ui.dialogs.modalview

import android.content.Context
import android.text.Spanned
import android.view.View
import android.widget.TextView
import android.view.LayoutInflater
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone

class MessageSuccessModalViewDialog(context: Context, val message: Any) : ModalViewDialog(context) {

    val layout: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_message_success, null)
    private var messageExtra: Any = ""

    fun setExtra(messageExtra: String): MessageSuccessModalViewDialog {
        this.messageExtra = messageExtra
        return this
    }

    fun setExtra(messageExtra: Spanned): MessageSuccessModalViewDialog {
        this.messageExtra = messageExtra
        return this
    }

    override fun build(): MessageSuccessModalViewDialog {
        renderText()
        view = layout
        super.build()
        return this
    }

    private fun renderText() {
        val textMessage = layout.findViewById<TextView>(R.id.layoutMessageSuccess_textMessage)
        val textMessageExtra = layout.findViewById<TextView>(R.id.layoutMessageSuccess_textExtra)

        // Only an empty String extra hides the extra TextView; a Spanned extra is not hidden, even
        // when it has no characters.
        if ((this.messageExtra is String && (this.messageExtra as String).isEmpty())) {
            textMessageExtra.gone()
        }
        // message must be a Spanned or a String; any other type makes the String cast throw
        // ClassCastException.
        textMessage.text = if (this.message is Spanned) this.message as Spanned else this.message as String
        textMessageExtra.text = if (this.messageExtra is Spanned) this.messageExtra as Spanned else this.messageExtra as String
    }
}
