/*
 * Shows the invite-friends promo screen. Once the views exist it reads the invite rate and bonus
 * from the view model's config, then fills in the background, two promo texts and the user's
 * invite code. Tapping the code copies it to the clipboard and confirms with a toast.
 */
package com.almetro.betsim.android.ui.activities.promo

import android.widget.ImageView
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.viewmodel.InviteViewModel

@RequireViewModel(InviteViewModel::class)
class InviteActivity() : BaseActivity<InviteViewModel>(
    R.layout.content_invite, R.id.menu_main_item_invite, R.string.ui_item_menu_invite_friends
) {
    /**
     * Read from config and shown in the legend as a percentage, rounded up.
     */
    private var inviteRate: Float = 0f
    private var inviteBonus: Int = 0
    private val BACKGROUND_REF = "images/decorators/background_invite_friends.jpg"

    override fun onViews() {
        // Both config values must be Numbers, or the casts throw. They are stored before
        // renderData runs because the texts are built from them.
        inviteRate = (viewModel.getConfig("invite_rate") as Number).toFloat()
        inviteBonus = (viewModel.getConfig("invite_bonus") as Number).toInt()
        renderData()
    }

    override fun onListeners() {
        findViewById<TextView>(R.id.invite_code).setOnClickListener { onClickCopyInviteCode() }
    }

    override fun onResponse() {}

    private fun renderData() {
        LoadImageFromRefFirebaseTask(findViewById<ImageView>(R.id.background_image), BACKGROUND_REF).execute()
        // The plural form of the currency text is chosen by inviteBonus, and the shown amount
        // comes from Util.formatValue.
        findViewById<TextView>(R.id.msg_code_description).text = String.format(getString(R.string.msg_invite_friends_promo_description),
            resources.getQuantityString(R.plurals.currency_value, inviteBonus, Util.formatValue(inviteBonus.toLong())))
        findViewById<TextView>(R.id.msg_promo_legend).text = String.format(getString(R.string.msg_invite_friends_promo_legend),
            resources.getQuantityString(R.plurals.currency_value, inviteBonus, Util.formatValue(inviteBonus.toLong())),
                "${Math.ceil(inviteRate.toBigDecimal().movePointRight(2).toDouble()).toInt()}%"
        )
        findViewById<TextView>(R.id.invite_code).text = viewModel.inviteCode
    }

    private fun onClickCopyInviteCode() {
        Util.copyToClipboard(this, viewModel.inviteCode)
        showToast(R.string.msg_action_code_copied)
    }
}
