/*
 * Wraps a content view in a padded ScrollView inside an AlertDialog that has one close button.
 * Callers set the public flags and padding and supply the view, either through withView or a
 * subclass. They then call build to configure the AlertDialog.Builder, followed by show. show
 * creates the dialog from the builder on its first call and reuses it afterwards. Builder changes
 * made after that first show do not reach the created dialog, except setTitle, which updates both.
 */
package com.almetro.betsim.android.ui.dialogs.modalview

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.activity
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.helpers.ViewElement

open class ModalViewDialog(val context: Context) {

    var isCancelable: Boolean = false
    var isFullWidth: Boolean = false
    var isFullHeight: Boolean = false

    /**
     * build reads this, so withView or a subclass must set it first; otherwise the access throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var view: View
    private val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
    private var alertDialog: AlertDialog? = null

    var padding: Int = 10
    var buttonTextClose: Int = R.string.ui_label_close
    private var onCloseListener: () -> Unit = {}

    fun setOnCloseListener(listener: () -> Unit): ModalViewDialog {
        this.onCloseListener = listener
        return this
    }

    fun setTitle(title: String): ModalViewDialog {
        alertDialogBuilder.setTitle(title)
        if (alertDialog != null) {
            alertDialog!!.setTitle(title)
        }
        return this
    }

    fun withView(view: View): ModalViewDialog {
        this.view = view
        return this
    }

    open fun build(): ModalViewDialog {
        val layoutScroll = ScrollView(context)
        layoutScroll.layoutParams = ViewElement.getLayoutParamsMatchWrap()
        layoutScroll.removeAllViews()
        val paddingPx = Util.convertDpToPx(context, this.padding).toInt()
        layoutScroll.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
        // The view now has the ScrollView as its parent, so calling build again with the same view
        // fails, because a view that already has a parent cannot be added to another.
        layoutScroll.addView(view)
        alertDialogBuilder.setView(layoutScroll)
        alertDialogBuilder.setCancelable(this.isCancelable)
                .setPositiveButton(buttonTextClose, object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        // cancel closes the dialog before onCloseListener runs; the default
                        // listener does nothing.
                        dialogInterface.cancel()
                        onCloseListener()
                    }
                })
        return this
    }

    fun show() {
        if (context.activity.isFinishing) return
        if (alertDialog == null) {
            alertDialog = alertDialogBuilder.create()
        }
        alertDialog?.show()
        // The size is applied after show, replacing the layout the window was given when shown;
        // each flag picks MATCH_PARENT or WRAP_CONTENT for its own axis.
        alertDialog?.window?.setLayout(
                if (isFullWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
                if (isFullHeight) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    fun dismiss() {
        alertDialog?.dismiss()
    }
}
