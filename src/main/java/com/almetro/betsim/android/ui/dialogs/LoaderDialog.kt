/*
 * Builds a non-cancelable AlertDialog that shows a title over the dialog_loader layout. The title
 * defaults to the please-wait string, and setTitle returns the same instance so it can be chained
 * before build().
 */
package com.almetro.betsim.android.ui.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.almetro.betsim.android.R

class LoaderDialog(private val context: Context) {

    /**
     * Instance of the built dialog
     */
    private lateinit var alertDialog: AlertDialog

    private var title: String = context.getString(R.string.ui_label_please_wait)

    fun setTitle(title: String): LoaderDialog {
        this.title = title
        return this
    }

    fun build(): AlertDialog {
        val dialogBuilder = AlertDialog.Builder(context)
        // Back press and outside touches cannot close it, so whoever shows it must dismiss it.
        dialogBuilder.setCancelable(false)
        val dialogLayout =
            LayoutInflater.from(context).inflate(R.layout.dialog_loader, null)
        val title = dialogLayout.findViewById<TextView>(R.id.dialog_loader_title)
        title.text = this.title
        dialogBuilder.setView(dialogLayout)

        alertDialog = dialogBuilder.create()
        return alertDialog
    }
}
