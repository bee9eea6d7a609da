/*
 * Connects the shop screens to the shop, PayU, profile and bank managers. Each request method
 * calls a manager and passes the result on, either through one of the LiveData fields or through
 * the two callbacks that are registered for consuming a loot box or an initial bank. A card
 * purchase runs in two steps. requestCreateCreditCardPayment stores a transaction and charges the
 * card against its reference code. The response posted from that should then go to
 * requestCompleteTransactionPayment. The consume callbacks are no-ops until they are registered,
 * so they must be set before the matching request runs.
 */
package com.almetro.betsim.android.viewmodel

import androidx.lifecycle.MutableLiveData

import com.almetro.betsim.android.data.enums.TransactionStatus
import com.almetro.betsim.android.data.enums.TypeProduct
import com.almetro.betsim.android.data.enums.payu.PaymentMethod
import com.almetro.betsim.android.data.network.models.payu.CreditCardPaymentRequest
import com.almetro.betsim.android.data.network.models.payu.CreditCardPaymentResponse
import com.almetro.betsim.android.data.network.models.shop.ItemProduct
import com.almetro.betsim.android.data.network.models.shop.UserTransactionPayment
import com.almetro.betsim.android.data.powerups.InitialBankPowerUp
import com.almetro.betsim.android.data.services.firebase.UserActivityFirebaseDatabaseService
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.lib.user.UserPower
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity

class ShopBaseViewModel(controller: ControllerApplicationActivity) : BaseViewModel(controller) {

    val liveDataProducts: MutableLiveData<ArrayList<ItemProduct>> = MutableLiveData()
    val liveDataItemProduct: MutableLiveData<ItemProduct?> = MutableLiveData()
    val liveDataPaymentResponse: MutableLiveData<CreditCardPaymentResponse?> = MutableLiveData()
    /**
     * Holds the status the shop manager returns, the card response that was completed, and the
     * commit flag from that call.
     */
    val liveDataCompletePaymentResponse: MutableLiveData<Triple<TransactionStatus, CreditCardPaymentResponse?, Boolean>> = MutableLiveData()
    val liveDataUserTransactionPayments: MutableLiveData<ArrayList<UserTransactionPayment>> = MutableLiveData()
    /**
     * Holds the transaction, the product that was consumed and the shop manager's commit flag.
     */
    val liveDataConsumeItemProduct: MutableLiveData<Triple<UserTransactionPayment, ItemProduct, Boolean>> = MutableLiveData()

    /**
     * While this default lambda is in place, finished loot-box consumptions reach no one;
     * onResponseLootBoxConsumed replaces it.
     */
    private var onCallbackLootBoxConsumed: (ItemProduct, Int) -> Unit = { _: ItemProduct, _: Int -> }

    private var onCallbackInitialBankConsumed: (ItemProduct, InitialBankPowerUp, DateUtil) -> Unit = { _, _, _ -> }

    fun onResponseLootBoxConsumed(callback: (ItemProduct, Int) -> Unit) { onCallbackLootBoxConsumed = callback }
    fun onResponseInitialBankConsumed(callback: (ItemProduct, InitialBankPowerUp, DateUtil) -> Unit) { onCallbackInitialBankConsumed = callback }

    fun requestGetProducts(lang: String, typeProduct: TypeProduct? = null, limit: Int? = null) {
        shopManager.requestGetProducts(lang, typeProduct, limit) { itemsProducts ->
            liveDataProducts.value = itemsProducts
        }
    }

    fun requestGetProductByKeyId(keyId: String) {
        shopManager.requestGetProductByKeyId(keyId) { itemProduct ->
            liveDataItemProduct.value = itemProduct
        }
    }

    fun requestCreateCreditCardPayment(itemProduct: ItemProduct, creditCardNumber: String,
                                       creditCardExpirationDate: String, creditCardSecurityCode: String,
                                       payerName: String, payerDNI: String, contactFullName: String,
                                       contactEmail: String, contactPhone: String, description: String) {
        // With no user key the method does nothing, so no value is posted and observers get no
        // signal.
        userProfileManager.getUserKey()?.let { userKeyId ->
            val shopTransaction = UserTransactionPayment(userKeyId).apply {
                addItem(itemProduct)
            }

            val payer: CreditCardPaymentRequest.Person = CreditCardPaymentRequest.Person().apply {
                fullName = contactFullName
                emailAddress = contactEmail
                this.contactPhone = contactPhone
                dniNumber = payerDNI
            }

            val order = CreditCardPaymentRequest.Order().apply {
                language = UserAccount.lang
                this.description = description
                buyer = payer
            }

            val card = CreditCardPaymentRequest.CreditCard().apply {
                number = creditCardNumber
                securityCode = creditCardSecurityCode
                expirationDate = creditCardExpirationDate
                name = payerName
            }

            // If the card number's leading digits match no known method, the charge is sent as
            // VISA.
            val paymentMethod = PaymentMethod.getByBeginNumberMatch(creditCardNumber) ?: PaymentMethod.VISA

            // The amount is read after the single item is added and before any network call, so
            // the charge matches what the transaction records.
            val totalAmount = shopTransaction.value
            shopManager.requestCreateTransactionPayment(shopTransaction) { referenceCode: String? ->
                if (referenceCode == null) {
                    // A null value tells observers the transaction record could not be created,
                    // and the card is never charged in that case.
                    liveDataPaymentResponse.value = null
                    return@requestCreateTransactionPayment
                }

                // The reference code from the stored transaction links the card charge to that
                // record.
                order.referenceCode = referenceCode

                payUManager.requestCreditCardPayment(totalAmount, card, paymentMethod, order) { paymentResponse: CreditCardPaymentResponse ->
                    paymentResponse.referenceCode = referenceCode
                    liveDataPaymentResponse.value = paymentResponse
                }
            }
        }
    }

    /**
     * Expects the response that liveDataPaymentResponse posted. Like the create step, it is silent
     * when there is no user key.
     */
    fun requestCompleteTransactionPayment(creditCardPaymentResponse: CreditCardPaymentResponse) {
        userProfileManager.getUserKey()?.let { userKeyId ->
            shopManager.requestCompleteCreditCardTransactionPayment(userKeyId, creditCardPaymentResponse) { transactionStatus: TransactionStatus, commit: Boolean ->
                liveDataCompletePaymentResponse.value = Triple(transactionStatus, creditCardPaymentResponse, commit)
            }
        }
    }

    /**
     * Posts the user's transactions filtered by the given status, replacing whatever list was
     * posted before.
     */
    fun requestGetUserTransactionPayments(userKeyId: String, transactionStatus: TransactionStatus) {
        shopManager.requestGetUserTransactionPayments(userKeyId, transactionStatus = transactionStatus) { userTransactionPayments ->
            liveDataUserTransactionPayments.value = userTransactionPayments
        }
    }

    fun requestConsumeItemProduct(transaction: UserTransactionPayment, itemProduct: ItemProduct) {
        shopManager.requestConsumeItemProduct(transaction, itemProduct)  { userTransactionPayment: UserTransactionPayment, consumedItemProduct: ItemProduct, commit: Boolean ->
            liveDataConsumeItemProduct.value = Triple(userTransactionPayment, consumedItemProduct, commit)
        }
    }

    fun requestConsumeLootBox(itemProduct: ItemProduct, bonusValue: Int) {
        userProfileManager.getUserKey()?.let { userKey ->
            userBankManager.addBonus(bonusValue.toLong()) {
                val userActivity = UserActivity(UserActivity.Type.ProfitCoins(bonusValue))
                UserActivityFirebaseDatabaseService.add(userActivity, userKey)
                onCallbackLootBoxConsumed(itemProduct, bonusValue)
            }
        }
    }

    fun requestConsumeInitialBank(itemProduct: ItemProduct, initialBankPowerUp: InitialBankPowerUp) {
        // Power-ups without an expiration last 50 years
        val daysToAdd = if (initialBankPowerUp.expirationDays > 0) initialBankPowerUp.expirationDays else 50 * 365

        // For example, expirationDays of 30 gives the server timestamp plus 30 days. The date is
        // based on server time, not on the device clock.
        var expirationDate = DateUtil(App.timestampServer).apply { addDays(daysToAdd) }
        var userPowerUp = UserPower(initialBankPowerUp, expirationDate)
        var addPowerUp = true
        // Stops at the first power-up of the same type. Its own expiration date, moved forward by
        // daysToAdd, becomes the reported date, and no new entry is added. So 30 more days on a
        // power-up ending at day X reports X plus 30.
        for (pwrUp: UserPower in userProfileManager.getPowerUps()) {
            if (pwrUp.type == initialBankPowerUp.type) {
                expirationDate = pwrUp.expirationDate.addDays(daysToAdd)
                addPowerUp = false
                break
            }
        }

        // Only a type the user lacks adds a new entry. updateUserPowerUps runs in both cases, and
        // the callback receives the chosen expiration date.
        if (addPowerUp) userProfileManager.addPowerUp(userPowerUp)
        userProfileManager.updateUserPowerUps {
            onCallbackInitialBankConsumed(itemProduct, initialBankPowerUp, expirationDate)
        }
    }

    fun getUserKeyId(): String {
        // Returns an empty string instead of null when no user key is available.
        return userProfileManager.getUserKey() ?: ""
    }

    fun getCurrentUserProfile(): UserAccount {
        return userProfileManager.getCurrentUserAccount()
    }
}
