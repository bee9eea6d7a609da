/*
 * Shows the offer-wall part of the profit screen and connects it to the IronSource SDK. onCreate
 * sets up client-side callbacks, starts the offerwall ad unit and registers this fragment as its
 * listener, and onResume and onPause pass the fragment's lifecycle on to the SDK. The button text
 * follows the three states of isOfferWallAvailable (null means loading, false means none, true
 * means available), while its enabled state follows the latest availability value passed in. When
 * the SDK credits the user, the view model is asked to add a bonus to the user's bank, and its
 * response opens a profit modal showing the amount.
 */
package com.almetro.betsim.android.ui.fragments.profit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.crashlytics.android.Crashlytics
import com.ironsource.adapters.supersonicads.SupersonicConfig
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.OfferwallListener
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.ui.dialogs.modalview.MessageProfitModalViewDialog
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.helpers.ViewElement
import com.almetro.betsim.android.viewmodel.fragment.FragmentProfitSectionOffersViewModel

@RequireViewModel(FragmentProfitSectionOffersViewModel::class)
class FragmentProfitSectionOffers : BaseFragment<FragmentProfitSectionOffersViewModel>(), OfferwallListener {

    /**
     * Storage path handed to LoadImageFromRefFirebaseTask for the section background.
     */
    private val backgroundRef = "images/decorators/section_offer_background-min.png"
    /**
     * Stays null until the SDK reports availability, so the button reads as loading; after that
     * onOfferwallAvailable sets it, and enableButtonOpenOffers only ever raises it to true.
     */
    private var isOfferWallAvailable: Boolean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profit_section_offers, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * [IronSource Offers] initialization...
         */
        val configs = SupersonicConfig.getConfigObj()
        configs.setClientSideCallbacks(true)
        IronSource.init(baseActivity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.OFFERWALL)
        // Registered right after init so that availability and credit callbacks reach this
        // fragment.
        IronSource.setOfferwallListener(this)
    }

    override fun onViews() {
        // When the profit mask is turned off, the intro overlay is hidden at once.
        if (!configIsShowMaskInProfit) {
            requireView().findViewById<ConstraintLayout>(R.id.fragmentSectionOffersIntro).gone()
        }
        val imageView =
            requireView().findViewById<ImageView>(R.id.fragmentSectionOffersImage)
        LoadImageFromRefFirebaseTask(imageView, backgroundRef).execute()
        // If the SDK has not reported yet, this passes false, which leaves a null flag in place;
        // the button then shows loading text, half opacity and is disabled.
        enableButtonOpenOffers(IronSource.isOfferwallAvailable())
        // The result comes back through onOfferwallAdCredited or onGetOfferwallCreditsFailed.
        IronSource.getOfferwallCredits()
    }

    override fun onListener() {
        requireView().findViewById<ConstraintLayout>(R.id.fragmentSectionOffersIntro)
            .setOnClickListener {
                ViewElement.animateViewRightToLeft(requireView().findViewById(R.id.fragmentSectionOffersIntro))
            }
        requireView().findViewById<Button>(R.id.buttonOpenOffers)?.setOnClickListener {
            onClickShowOfferWall()
        }
    }

    override fun onResponse() {
        viewModel.onResponseUserBankBonusAdded {
            // toInt keeps only the low 32 bits of the Long bonus.
            showModalProfit(it.toInt())
        }
    }

    /**
     * [PRIVATE] enableButtonOpenOffers
     *
     * Updates the offers button from [isOfferWallAvailable]; a true [enable] also marks
     * the offers as available.
     */
    private fun enableButtonOpenOffers(enable: Boolean) {
        if (enable) isOfferWallAvailable = true
        // Posting to the UI thread lets both onViews and the SDK callbacks call this method.
        baseActivity.runOnUiThread {
            when (isOfferWallAvailable) {
                null -> showButtonInLoadingOffers()
                false -> showButtonNoOffers()
                true -> showButtonOffersAvailable()
            }
            // The enabled state uses enable, not the stored flag; for example, a later call with
            // false disables the button even if an earlier call set the flag to true.
            when (enable) {
                true -> {
                    requireView().findViewById<Button>(R.id.buttonOpenOffers)?.alpha = 1f
                    requireView().findViewById<Button>(R.id.buttonOpenOffers)?.isEnabled = true
                }
                false -> {
                    requireView().findViewById<Button>(R.id.buttonOpenOffers)?.alpha = 0.5f
                    requireView().findViewById<Button>(R.id.buttonOpenOffers)?.isEnabled = false
                }
            }
        }
    }

    private fun showModalProfit(amount: Int) {
        baseActivity.runOnUiThread {
            MessageProfitModalViewDialog(
                baseActivity,
                amount
            ).build().show()
        }
    }

    private fun onClickShowOfferWall() {
        // The field is nullable, so both null (still loading) and false lead to the toast.
        if (isOfferWallAvailable == true) {
            IronSource.showOfferwall()
        } else {
            showToast(R.string.ui_button_promo_not_offers)
        }
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(baseActivity)
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(baseActivity)
    }

    /**
     * [IronSource Offers] Listener..
     */

    override fun onOfferwallOpened() {}

    override fun onOfferwallShowFailed(error: IronSourceError) {
        // Show failures give a generic retry toast and log the SDK code and message to
        // Crashlytics.
        showToast(R.string.msg_error_system_request_try_again)
        Crashlytics.log("Error onOfferWallShowFailed: ${error.errorCode} => ${error.errorMessage}")
    }

    override fun onOfferwallAdCredited(
        credits: Int,
        totalCredits: Int,
        totalCreditsFlag: Boolean
    ): Boolean {
        // Only positive credits go to the bank; the Boolean result tells the SDK whether this
        // credit was taken.
        if (credits > 0) {
            // credits is widened to Long, and the running totalCredits is sent along with it.
            viewModel.requestUserBankAddBonus(
                credits.toLong(),
                totalCredits
            )
            Crashlytics.log("IronSource [onOfferWallAdCredited]: [User: ${viewModel.getUserKey()}][credits:$credits, totalCredits:$totalCredits, totalCreditsFlag:$totalCreditsFlag]")
            return true
        }
        return false
    }

    override fun onGetOfferwallCreditsFailed(error: IronSourceError) {
        showToast(R.string.msg_error_system_request_try_again)
        Crashlytics.log("Error onGetOfferWallCreditsFailed: ${error.errorCode} => ${error.errorMessage}")
    }

    override fun onOfferwallAvailable(isAvailable: Boolean) {
        // The value is stored before the button is refreshed, so its text reflects this report;
        // false switches the text to "no offers" and disables the button.
        isOfferWallAvailable = isAvailable
        enableButtonOpenOffers(isAvailable)
    }

    override fun onOfferwallClosed() {}

    private fun showButtonInLoadingOffers() {
        requireView().findViewById<Button>(R.id.buttonOpenOffers)?.text =
            baseActivity.getString(R.string.ui_button_promo_offers_loading)
    }

    private fun showButtonNoOffers() {
        requireView().findViewById<Button>(R.id.buttonOpenOffers)?.text =
            baseActivity.getString(R.string.ui_button_promo_not_offers)
    }

    private fun showButtonOffersAvailable() {
        requireView().findViewById<Button>(R.id.buttonOpenOffers)?.text =
            baseActivity.getString(R.string.ui_button_promo_offers)
    }

}
