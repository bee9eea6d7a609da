/*
 * Handles promo code redemption for a screen. The screen registers its success and failure
 * callbacks first, then calls a purchase method, which hands the code and the callbacks stored at
 * that moment to promoInviteManager. Registering a callback later does not change what an earlier
 * purchase call already passed on.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity

class RedeemCodeViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {

    /**
     * The defaults are empty lambdas, so a purchase made before any registration still runs but
     * reports nothing back.
     */
    private var onSuccessPurchaseInviteCode : (TotalPromoInviteCodes: Long) -> (Unit) = { }
    private var onSuccessPurchaseRetributionCode : (TotalPromoRetributionCodes: Long) -> (Unit) = { }

    private var onFailurePurchaseInviteCode: (code: Int) -> (Unit) = { }
    private var onFailurePurchaseRetributionCode: (code: Int) -> (Unit) = { }

    fun onSuccessPurchaseInviteCode(callback: (Long) -> (Unit)) {
        onSuccessPurchaseInviteCode = callback
    }

    fun onSuccessPurchaseRetributionCode(callback: (Long) -> (Unit)) {
        onSuccessPurchaseRetributionCode = callback
    }

    fun onFailurePurchaseInviteCode(callback: (Int) -> (Unit)) {
        onFailurePurchaseInviteCode = callback
    }

    fun onFailurePurchaseRetributionCode(callback: (Int) -> (Unit)) {
        onFailurePurchaseRetributionCode = callback
    }

    fun purchaseInviteCode( code: String ) {
        // Passes the current field values, so a callback set after this call is not used for this
        // request.
        promoInviteManager.purchaseInviteCode(code, onSuccessPurchaseInviteCode, onFailurePurchaseInviteCode)
    }

    fun purchaseRetributionCode( code: String ) {
        promoInviteManager.purchaseRetributionCode(code, onSuccessPurchaseRetributionCode, onFailurePurchaseRetributionCode)
    }

    val userProfileName: String
        get() = userProfileManager.getCurrentUserAccount().name
}
