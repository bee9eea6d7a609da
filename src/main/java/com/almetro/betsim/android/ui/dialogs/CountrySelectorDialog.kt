/*
 * Shows a non-cancelable list of country names and passes the chosen country's code to the
 * callback set through the chainable onSelectCountry, which must be set before show.
 */
package com.almetro.betsim.android.ui.dialogs

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.utils.Util

class CountrySelectorDialog(context: Context) {

    private val dialogBuilder = AlertDialog.Builder(context)
    private val countries: Array<String> = Util.getCountriesNameArray()

    private var onSelect: (countryCode: String) -> Unit = {}

    init {
        dialogBuilder.setTitle(R.string.msg_dialog_select_country)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setItems(countries) { _, which ->
            val countryCode = Util.getCountryCode(countries[which])
            // When the lookup returns null, "XX" is passed instead, so the callback always
            // receives a non-null code.
            onSelect(countryCode ?: "XX")
        }
    }

    fun onSelectCountry(callback: (String) -> Unit): CountrySelectorDialog {
        onSelect = callback
        return this
    }

    fun show() = dialogBuilder.create().show()
}
