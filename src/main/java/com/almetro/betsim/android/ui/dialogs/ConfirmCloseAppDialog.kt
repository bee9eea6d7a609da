package com.almetro.betsim.android.ui.dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.almetro.betsim.android.R

/**
 * Asks before leaving the app; confirming closes every screen of the app.
 */
class ConfirmCloseAppDialog(private val activity: Activity) {

    fun show() = AlertDialog.Builder(activity)
        .setTitle(R.string.msg_dialog_title_close_app)
        .setMessage(R.string.msg_dialog_content_close_app)
        .setPositiveButton(R.string.ui_label_yes) { _, _ -> activity.finishAffinity() }
        .setNegativeButton(R.string.ui_label_no, null)
        .create()
        .show()
}
