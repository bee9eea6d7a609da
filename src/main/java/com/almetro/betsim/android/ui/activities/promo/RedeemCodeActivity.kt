/*
 * Lets the user redeem a promo code. onClickPurchase shows a loader and sends the code to the view
 * model, choosing the request by the code's first letter. onResponse registers the view model's
 * success and failure callbacks. A failure closes the loader and shows an error modal. A success
 * first goes through an interstitial ad, and only after that clears the input, closes the loader
 * and shows a modal with the credited amount.
 */
package com.almetro.betsim.android.ui.activities.promo

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.viewmodel.RedeemCodeViewModel

@RequireViewModel(RedeemCodeViewModel::class)
class RedeemCodeActivity : BaseActivity<RedeemCodeViewModel>(
    R.layout.content_redeem_code, R.id.menu_main_item_redeem_code, R.string.ui_item_menu_invite_redeem_code
) {
    private val BACKGROUND_REF = "images/decorators/background_redeem_code.jpg"

    override fun onViews() {
        LoadImageFromRefFirebaseTask(findViewById<ImageView>(R.id.background_image), BACKGROUND_REF).execute()
    }

    override fun onListeners() {}

    override fun onResponse() {
        // Each of the four outcome callbacks routes a purchase result back to one handler on this
        // screen.
        viewModel.onSuccessPurchaseInviteCode { onSuccessPurchaseInviteCode(it) }
        viewModel.onSuccessPurchaseRetributionCode { onSuccessPurchaseRetributionCode(it) }
        viewModel.onFailurePurchaseInviteCode { showMessageInvalid(it) }
        viewModel.onFailurePurchaseRetributionCode { showMessageInvalid(it) }
    }

    private fun onSuccessPurchaseInviteCode(inviteBonus: Long) {
        // Read before the ad is shown, and used by the modal that is built after it.
        val userProfileName = viewModel.userProfileName
        // All UI updates wait inside this callback, so the loader stays on screen while the ad
        // loads and plays.
        showAdInterstitial {
            Notify.modal(
                String.format(getString(R.string.msg_modal_title_purchase_promo_success_invite),
                    resources.getQuantityString(R.plurals.currency_value, inviteBonus.toInt(), Util.formatValue(inviteBonus))),
                String.format(getString(R.string.msg_modal_body_purchase_promo_success_invite), userProfileName,
                    resources.getQuantityString(R.plurals.currency_value, inviteBonus.toInt(), Util.formatValue(inviteBonus))), this)
            dismissDialogLoader()
            findViewById<EditText>(R.id.edittext_code).setText("")
        }

    }

    private fun onSuccessPurchaseRetributionCode(retributionValue: Long) {
        showAdInterstitial {
            findViewById<EditText>(R.id.edittext_code).setText("")
            dismissDialogLoader()
            val title = getString(R.string.msg_modal_title_purchase_promo_success_code_retribution)
            val body = String.format(getString(R.string.msg_modal_body_purchase_promo_success_code_retribution),
                resources.getQuantityString( R.plurals.currency_value, retributionValue.toInt(), Util.formatValue(retributionValue)))
            Notify.modal(title, body, this)
        }
    }

    private fun showMessageInvalid(message: Int) {
        dismissDialogLoader()
        val title = getString(R.string.msg_error_promo_code_invalid)
        // When the message resource reads the same as the title, the body is null so the modal
        // does not repeat it. The else branch of onClickPurchase does exactly this, because it
        // passes the title's own resource.
        Notify.modal(title, if(title == getString(message)) null else getString(message), this)
    }

    fun onClickPurchase(view: View) {
        val input = findViewById<EditText>(R.id.edittext_code)
        val code = input.text.toString()
        // Empty input only shows a toast and returns before the loader appears, so there is
        // nothing to dismiss.
        if(code.isEmpty()) {
            showToast(R.string.msg_error_promo_code_empty)
            return
        }
        // Every path after this either waits for a view model callback or calls
        // showMessageInvalid, and both of those dismiss the loader.
        showDialogLoader()
        // The first letter tells the code type: "B" for invite codes, "R" for retribution codes
        when(code[0].toString().toUpperCase()) {
            "B" -> viewModel.purchaseInviteCode(code)
            "R" -> viewModel.purchaseRetributionCode(code)
            else -> showMessageInvalid(R.string.msg_error_promo_code_invalid)
        }
    }

    /**
     * onComplete runs when the ad is closed, or right away if the ad fails to load. An ad that
     * loads is shown immediately.
     */
    private fun showAdInterstitial(onComplete: () -> Unit) {
        // A new interstitial is created for each successful redemption.
        val interstitial = InterstitialAd(this)
        interstitial.adUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID"
        interstitial.loadAd(AdRequest.Builder().build())
        interstitial.adListener = object : AdListener() {
            override fun onAdClosed() { onComplete() }
            override fun onAdFailedToLoad(errorCode: Int) { onComplete() }

            override fun onAdLoaded() {
                super.onAdLoaded()
                interstitial.show()
            }
        }
    }
}
