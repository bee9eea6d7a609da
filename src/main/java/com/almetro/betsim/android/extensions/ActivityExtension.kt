/*
 * Shows a long toast from a string resource or text, always posted to the UI thread.
 */
package com.almetro.betsim.android.extensions

import android.app.Activity
import android.widget.Toast

fun Activity.showToast(message: Int) = showToast(getString(message))

fun Activity.showToast(message: String) {
    runOnUiThread {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
