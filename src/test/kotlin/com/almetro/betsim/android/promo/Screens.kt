package com.almetro.betsim.android.promo

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.google.android.material.navigation.NavigationView
import org.robolectric.shadows.ShadowDialog

/** What the user does on the promo, shop and support screens: the drawer, rows, fields, modals. */
internal object Screens {
    /** Picks [item] in the drawer of [from] and returns the screen it opens. */
    fun <T : Activity> drawer(from: Activity, item: Int, screen: Class<T>): T {
        from.findViewById<NavigationView>(R.id.nav_main_side_view).menu.performIdentifierAction(item, 0)
        return Host.followStarted(from, screen).also { Host.idle(500) }
    }

    /** The dialog in front, if one is showing. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogTexts(): List<String> = dialog()?.let { texts(it.window!!.decorView) } ?: emptyList()

    /** Taps the view showing [text] in the dialog in front, or the row that holds it. */
    fun tapInDialog(text: String) {
        tap(dialog()!!.window!!.decorView, text)
        Host.idle()
    }

    /** Taps what shows [text] as a finger would: the nearest view that takes the click. */
    fun tap(root: View, text: String) {
        var view: View? = find(root, text) ?: throw AssertionError("no view shows \"$text\"")
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        (view ?: throw AssertionError("nothing takes a tap on \"$text\"")).performClick()
    }

    /** Focuses a field and types [text] in it, as the user does. */
    fun type(activity: Activity, field: Int, text: String) {
        val view = activity.findViewById<TextView>(field)
        view.requestFocus()
        view.text = text
    }

    private fun texts(root: View): List<String> {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
        return texts
    }

    private fun find(v: View, text: String): View? {
        if (!v.isShown) return null
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) (0 until v.childCount).forEach { i -> find(v.getChildAt(i), text)?.let { return it } }
        return null
    }
}
