/*
 * Shows a failure message in a modal dialog. The constructor inflates the failure layout, setExtra
 * can store a second line of text, and build fills both TextViews before passing the layout to
 * ModalViewDialog.build for wrapping. setExtra must be called before build, because the extra text
 * is read only there.
 */
package com.almetro.betsim.android.ui.dialogs.modalview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone

class MessageFailureModalViewDialog(context: Context, val message: String) : ModalViewDialog(context) {

    val layout: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_message_failure, null)
    private var messageExtra: String = ""

    fun setExtra(messageExtra: String): MessageFailureModalViewDialog {
        this.messageExtra = messageExtra
        return this
    }

    override fun build(): MessageFailureModalViewDialog {
        renderText()
        view = layout
        super.build()
        return this
    }

    private fun renderText() {
        val textMessage = layout.findViewById<TextView>(R.id.layoutMessageFailure_textMessage)
        val textMessageExtra = layout.findViewById<TextView>(R.id.layoutMessageFailure_textExtra)
        // An empty extra (the default) hides its TextView with gone, so no blank line takes space.
        if (this.messageExtra.isEmpty()) {
            textMessageExtra.gone()
        }
        textMessage.text = message
        textMessageExtra.text = this.messageExtra
    }
}
