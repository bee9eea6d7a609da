package com.almetro.betsim.android.promo

import android.app.Activity
import android.widget.TextView
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.ui.activities.promo.RedeemCodeActivity
import com.google.android.material.navigation.NavigationView

/** What the user does on the promo, shop and support screens: the drawer, rows, fields, modals. */
internal object Screens {
    /** Picks [item] in the drawer of [from] and returns the screen it opens. */
    fun <T : Activity> drawer(from: Activity, item: Int, screen: Class<T>): T {
        from.findViewById<NavigationView>(R.id.nav_main_side_view).menu.performIdentifierAction(item, 0)
        return Host.followStarted(from, screen).also { Host.idle(500) }
    }

    /** Taps the view showing [text] in the dialog in front, or the row that holds it. */
    fun tapInDialog(text: String) {
        Host.tap(Host.dialog()!!.window!!.decorView, text)
    }

    /** Enters [code] on the redeem screen; returns the answer's texts, closing it. */
    fun redeem(screen: RedeemCodeActivity, code: String): List<String> {
        type(screen, R.id.edittext_code, code)
        Host.tap(screen, "Redeem")
        Host.idle(500)
        return Host.dialogTexts().also { Host.dialog()?.dismiss() }
    }

    /** Focuses a field and types [text] in it, as the user does. */
    fun type(activity: Activity, field: Int, text: String) {
        val view = activity.findViewById<TextView>(field)
        view.requestFocus()
        view.text = text
    }
}
