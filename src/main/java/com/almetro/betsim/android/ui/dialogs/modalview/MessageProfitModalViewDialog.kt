/*
 * Shows a profit amount with an optional message in a modal dialog. The message is stored as Any,
 * so the overloads can set either a plain String or a styled Spanned. build then writes the
 * message and the formatted amount into the inflated layout and hands it to ModalViewDialog.build.
 */
package com.almetro.betsim.android.ui.dialogs.modalview

import android.content.Context
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.utils.Util

class MessageProfitModalViewDialog(context: Context, private val profitValue: Int) : ModalViewDialog(context) {

    val layout: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_message_profit, null)
    private var message: Any = ""

    fun setMessage(message: String): MessageProfitModalViewDialog {
        this.message = message
        return this
    }

    fun setMessage(message: Spanned): MessageProfitModalViewDialog {
        this.message = message
        return this
    }

    override fun build(): MessageProfitModalViewDialog {
        renderText()
        view = layout
        super.build()
        return this
    }

    private fun renderText() {
        val textMessage = layout.findViewById<TextView>(R.id.layoutMessageProfit_textMessage)
        val textProfit = layout.findViewById<TextView>(R.id.layoutMessageProfit_textProfit)
        // Only a non-empty String message calls visible here; a Spanned message is assigned below
        // without this call.
        if ((this.message is String && (this.message as String).isNotEmpty())) {
            textMessage.visible()
        }
        textMessage.text = if (this.message is Spanned) this.message as Spanned else this.message as String
        val stringProfitAmount = context.getString(R.string.msg_profit_amount)
        // The plural form is chosen by profitValue under the current locale's rules, and
        // Util.formatValue(profitValue) fills its format argument. The result is then inserted
        // into msg_profit_amount by String.format.
        val valueCurrency = context.resources.getQuantityString(R.plurals.currency_value, profitValue, Util.formatValue(profitValue))
        textProfit.text = String.format(stringProfitAmount, valueCurrency)
    }
}
