/*
 * Wraps a Material Snackbar in an inflated custom layout that shows the selected bet count, a
 * simple/multiple bet-type switch and a confirm button. The constructor builds everything once.
 * Callers then set listeners, push counts and switch state, pick a content state, and call show or
 * dismiss. The switch's change callback is the only place that recolours the type labels, while
 * user toggles and setSwitchBetType both reach the bet-type listener.
 */
package com.almetro.betsim.android.ui.snackbars

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.activity
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.utils.Util

@SuppressLint("WrongConstant")
class ConfirmBetSelectionSnackBar(val context: Context) {
    private val root: ViewGroup
    private val snackbar: Snackbar
    private val snackbarLayout: Snackbar.SnackbarLayout
    private val layout: View
    private val layoutContentTypeBetSelector: ViewGroup
    private val layoutContentConfirm: ViewGroup
    private val layoutContentMessage: ViewGroup
    private val textViewCountSelected: TextView
    private val textViewTypeSimple: TextView
    private val textViewTypeMultiple: TextView
    private val buttonConfirm: Button
    private val switchBetType: Switch

    /**
     * Null until setOnSwitchBetTypeListener is called, so switch changes before that only recolour
     * the labels and are not reported.
     */
    private var onSwitchBetTypeListener: OnSwitchBetTypeListener? = null

    interface OnSwitchBetTypeListener {
        fun onChange(isMultiple: Boolean)
    }

    init {
        val window = context.activity.window
        root = window.decorView.findViewById(android.R.id.content)

        // The empty text and long duration are placeholders: the duration becomes indefinite
        // below, so the bar stays until dismiss(), and the visible content comes from the custom
        // layout added at the end.
        snackbar = Snackbar.make(root, "", Snackbar.LENGTH_LONG)

        snackbarLayout = snackbar.view as Snackbar.SnackbarLayout

        layout = LayoutInflater.from(context).inflate(R.layout.snackbar_confirm_bet_selection, null)

        layoutContentTypeBetSelector = layout.findViewById(R.id.content_type_bet_selector)
        layoutContentConfirm = layout.findViewById(R.id.layout_content_confirm)
        layoutContentMessage = layout.findViewById(R.id.layout_content_message)
        textViewCountSelected = layout.findViewById(R.id.count_bet_selected)
        textViewTypeSimple = layout.findViewById(R.id.type_bet_simple)
        textViewTypeMultiple = layout.findViewById(R.id.type_bet_multiple)
        buttonConfirm = layout.findViewById(R.id.action_confirm)
        switchBetType = layout.findViewById(R.id.switch_type_bet)

        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE)

        // Fires on user toggles and also when isChecked is set from code and the value changes, so
        // setSwitchBetType notifies the listener itself only when the value stays. The label
        // colours update only here, so they change only when the checked state actually changes.
        switchBetType.setOnCheckedChangeListener { button, isChecked ->
            onSwitchBetTypeListener?.onChange(isChecked)
            renderStatusBetTypeSelected(isChecked)
        }

        // The custom view is appended inside the snackbar's own layout, after the views it already
        // holds.
        snackbarLayout.addView(layout)
    }

    fun setSwitchBetType(isMultiple: Boolean) {
        val isChanged = switchBetType.isChecked != isMultiple
        switchBetType.isChecked = isMultiple
        // Example: with the switch unchecked, calling with true sets isChanged to true, and the
        // checked-change callback notifies and recolours. Calling with false sets isChanged to
        // false, so nothing toggles and the listener is notified here without recolouring.
        if (!isChanged) onSwitchBetTypeListener?.onChange(isMultiple)
    }

    fun renderDisplayCountBets(count: Int) {
        // count both picks the plural form and fills the format argument, so 1 and 3 can get
        // different wording.
        textViewCountSelected.text = context.resources.getQuantityString(
            R.plurals.ui_msg_selection_bets,
            count,
            count
        )
    }

    /**
     * Only hides the type selector; showStateDefault is the one call that makes it visible again.
     */
    fun showStateBetSimpleForced() {
        layoutContentTypeBetSelector.gone()
    }

    fun showStateSelectAnotherBetMultiple() {
        layoutContentConfirm.gone()
        layoutContentMessage.visible()
    }

    fun showStateDefault() {
        layoutContentConfirm.visible()
        layoutContentTypeBetSelector.visible()
        layoutContentMessage.gone()
    }

    fun setOnSwitchBetTypeListener(listener: OnSwitchBetTypeListener) {
        onSwitchBetTypeListener = listener
    }

    fun setOnClickConfirmListener(listener: View.OnClickListener) {
        buttonConfirm.setOnClickListener(listener)
    }

    fun show() {
        // Each call that finds the bar not yet shown calls show() and schedules another attempt
        // 500 ms later. The chain stops at the first check that finds isShown true.
        if (snackbar.isShown)
            return

        snackbar.show()

        // Handler() without arguments binds to the calling thread's looper, so show must be called
        // from a thread that has one.
        Handler().postDelayed({
            show()
        }, 500)
    }

    fun dismiss() {
        if (!snackbar.isShown)
            return

        snackbar.dismiss()
    }

    // INTERNAL

    private fun renderStatusBetTypeSelected(isMultiple: Boolean) {
        // The selected type's label gets the accent colour and the other label the muted colour.
        if (isMultiple) {
            textViewTypeSimple.setTextColor(Util.getColor(context, R.color.textDarkSub))
            textViewTypeMultiple.setTextColor(Util.getColor(context, R.color.colorAccent))
        } else {
            textViewTypeMultiple.setTextColor(Util.getColor(context, R.color.textDarkSub))
            textViewTypeSimple.setTextColor(Util.getColor(context, R.color.colorAccent))
        }
    }
}
