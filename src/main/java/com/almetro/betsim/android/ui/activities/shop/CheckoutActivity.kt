/*
 * Runs the checkout screen for buying a single shop product by credit card, from the filled-in
 * form to the result dialog. The product comes from the launching intent, and the contact fields
 * are prefilled from the current user profile. On a confirmed purchase the form values go to the
 * view model, which first creates the card payment and then completes the transaction. The two
 * LiveData observers react to those two steps in turn. The loader dialog is shown before each
 * request and dismissed in each observer.
 */
package com.almetro.betsim.android.ui.activities.shop

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import androidx.lifecycle.Observer
import com.crashlytics.android.Crashlytics
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.enums.TransactionStatus
import com.almetro.betsim.android.data.enums.payu.PaymentMethod
import com.almetro.betsim.android.data.enums.payu.PayUResponseCode
import com.almetro.betsim.android.data.network.models.payu.CreditCardPaymentResponse
import com.almetro.betsim.android.data.network.models.shop.ItemProduct
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.extensions.loadImageUrl
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.dialogs.modalview.MessageSuccessModalViewDialog
import com.almetro.betsim.android.ui.helpers.InputRegexValidator
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.ui.listeners.TextWatcherOnTextChanged
import com.almetro.betsim.android.viewmodel.ShopBaseViewModel
import kotlinx.android.synthetic.main.content_checkout.*
import java.util.regex.Matcher
import java.util.regex.Pattern

@RequireViewModel(ShopBaseViewModel::class)
class CheckoutActivity : BaseActivity<ShopBaseViewModel>(R.layout.content_checkout) {

    /**
     * Checked in insertion order by isFormValid, so the order of adds in initInputValidators
     * decides which invalid field gets focus first.
     */
    val validators = arrayListOf<InputRegexValidator>()

    /**
     * Assigned in onViews before loadSummaryPurchase and every payment request read it.
     */
    lateinit var itemProduct: ItemProduct

    override fun onViews() {
        hideBanner()

        // A missing extra makes the cast throw, so launchers must put a serializable ItemProduct
        // under "itemProduct".
        itemProduct = intent?.extras?.getSerializable("itemProduct") as ItemProduct

        loadContactInfo()
        loadSummaryPurchase()
        initInputValidators()
    }

    override fun onResponse() {
        // First step result: null or an ERROR code offers a retry, which rereads the form and
        // sends a new create request; any other result is passed on to the completion step.
        viewModel.liveDataPaymentResponse.observe(this, Observer {
            dismissDialogLoader()

            if (it == null || it.code == PayUResponseCode.ERROR) {
                showDialogTryAgain { requestCreateCreditCardPayment() }
            } else {
                showDialogLoader()
                viewModel.requestCompleteTransactionPayment(it)
            }
        })

        viewModel.liveDataCompletePaymentResponse.observe(this, Observer {
            dismissDialogLoader()

            // A null result falls back to REFUSED, an empty CreditCardPaymentResponse and false,
            // so it takes the not-approved branch below.
            val transactionStatus = it?.first ?: TransactionStatus.REFUSED
            val creditCardResponse = it?.second ?: CreditCardPaymentResponse()
            val isTransactionSaved = it?.third ?: false

            if (!creditCardResponse.isApproved()) {
                Notify.modal(
                    transactionStatus.getDisplayMessage(this),
                    creditCardResponse.transactionResponse.responseCode.getDisplayMessage(this), this
                )
            } else {
                // An approved payment still gets the success dialog when the transaction was not
                // saved; this case is only logged with the reference code.
                if (!isTransactionSaved)
                    Crashlytics.log("Checkout Transaction[${creditCardResponse.referenceCode}] incomplete.")

                showMessageSuccessPurchase(transactionStatus, creditCardResponse)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun onListeners() {
        inputCreditCardNumber.addTextChangedListener(TextWatcherOnTextChanged { text -> switchCreditCardIconIndicator(text) })

        inputCreditCardExpirationDate.addTextChangedListener(TextWatcherOnTextChanged {
            // Typing the fourth digit appends "/" and moves the cursor after it, so the field
            // reads as four digits, a slash, then two digits. Deleting back to four characters
            // adds the slash again.
            if (it.length == 4) {
                inputCreditCardExpirationDate.setText("$it/")
                inputCreditCardExpirationDate.setSelection(it.length + 1)
            }

            // Handles a fifth character with no slash, as in "20255", which becomes "2025/5". The
            // setText calls run this watcher again, but the new text either contains "/" or fails
            // the length checks, so it does not loop.
            if (it.length > 4 && !it.contains("/")) {
                inputCreditCardExpirationDate.setText("${it.subSequence(0, 4)}/${it.last()}")
                inputCreditCardExpirationDate.setSelection(inputCreditCardExpirationDate.length())
            }
        })
    }

    /**
     * Runs no payment on an invalid form; the payment is requested only from the confirmation
     * dialog's confirm callback.
     */
    fun onClickCheckoutPurchase(view: View) {
        if (!isFormValid()) return

        val title = getString(R.string.msg_dialog_title_confirm_purchase)
        val msgContent =
            String.format(getString(R.string.msg_dialog_content_confirm_purchase), itemProduct.getDisplayPrice())

        Notify.modalConfirm(this, title, msgContent, callbackConfirm = { requestCreateCreditCardPayment() })
    }

    private fun showMessageSuccessPurchase(
        transactionStatus: TransactionStatus, creditCardResponse: CreditCardPaymentResponse
    ) {
        // Closing the success dialog opens MyPurchasesActivity and finishes this screen, so back
        // does not return to a completed checkout.
        MessageSuccessModalViewDialog(this, creditCardResponse.transactionResponse.responseCode.getDisplayMessage(this))
            .setTitle(transactionStatus.getDisplayMessage(this))
            .setOnCloseListener { goToMyPurchases() }.build().show()
    }

    private fun goToMyPurchases() {
        startActivity(Intent(this, MyPurchasesActivity::class.java))
        finish()
    }

    /**
     * Realizar el llamado de la lógica de pago al viewModel
     */
    fun requestCreateCreditCardPayment() {
        val creditCardNumber = inputCreditCardNumber.text.toString()
        val creditCardExpirationDate = inputCreditCardExpirationDate.text.toString()
        val creditCardSecurityCode = inputCreditCardSecurityCode.text.toString()
        val creditCardFullname = inputCreditCardName.text.toString()
        val payerDocNumber = inputPayerDNI.text.toString()
        val payerFullname = inputContactFullname.text.toString()
        val payerEmail = inputContactEmail.text.toString()
        val payerMobileNumber = inputContactPhone.text.toString()
        val transactionDescription = "Betsim - ${itemProduct.name}"

        // The loader stays up until one of the observers in onResponse dismisses it.
        showDialogLoader()
        viewModel.requestCreateCreditCardPayment(
            itemProduct,
            creditCardNumber,
            creditCardExpirationDate,
            creditCardSecurityCode,
            creditCardFullname,
            payerDocNumber,
            payerFullname,
            payerEmail,
            payerMobileNumber,
            transactionDescription
        )
    }

    /**
     * Returns on the first failing regex, and only then checks the expiration date against today,
     * which needs the YYYY/MM shape the regex step has passed.
     */
    private fun isFormValid(): Boolean {
        for (validator: InputRegexValidator in validators) {
            if (!validator.isValid) {
                validator.editText.requestFocus()
                showToast(validator.messageError)
                return false
            }
        }
        if (!isValidExpirationDate()) {
            inputCreditCardExpirationDate.requestFocus()
            showToast(R.string.ui_label_input_invalid)
            return false
        }
        return true
    }

    private fun isValidExpirationDate(): Boolean {
        val inputString = inputCreditCardExpirationDate.text.toString()
        val pattern = Pattern.compile("([0-9]{4})/([0-9]{2})")
        val matcher: Matcher = pattern.matcher(inputString)
        if (!matcher.find()) {
            return false
        }
        // Group 1 is the four-digit year and group 2 the month, matching the order the text
        // watcher builds. For example, in the current year, month 05 against current month 06
        // fails.
        val expireYear = matcher.group(1).toInt()
        val expireMonth = matcher.group(2).toInt()
        val currentYear = DateUtil().getDateString("yyyy").toInt()
        val currentMonth = DateUtil().getDateString("MM").toInt()
        // In the current year the month must be the current month or later, since a card stays
        // valid through its expiration month. Any later year passes whatever its month.
        return expireYear >= currentYear && expireMonth >= currentMonth || expireYear > currentYear
    }

    private fun initInputValidators() {
        // The pattern is anchored and allows digits only, so numbers typed with spaces or dashes
        // fail validation.
        validators.add(
            InputRegexValidator(
                inputCreditCardNumber,
                "^(?:4[0-9]{12}(?:[0-9]{3})?|(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}|3[47][0-9]{13}|3(?:0[0-5]|[68][0-9])[0-9]{11}|6(?:011|5[0-9]{2})[0-9]{12}|(?:2131|1800|35\\d{3})\\d{11})$"
            )
        )
        validators.add(InputRegexValidator(inputCreditCardExpirationDate, InputRegexValidator.REGEX_CREDIT_CARD_EXPIRATION_DATE))
        validators.add(
            InputRegexValidator(
                inputCreditCardSecurityCode,
                InputRegexValidator.REGEX_CREDIT_CARD_SECURITY_CODE_DEFAULT
            )
        )
        validators.add(InputRegexValidator(inputCreditCardName, InputRegexValidator.REGEX_PERSON_NAME))
        validators.add(InputRegexValidator(inputPayerDNI, InputRegexValidator.REGEX_PERSON_DNI))
        validators.add(InputRegexValidator(inputContactFullname, InputRegexValidator.REGEX_PERSON_NAME))
        validators.add(InputRegexValidator(inputContactEmail, InputRegexValidator.REGEX_PERSON_EMAIL))
        validators.add(InputRegexValidator(inputContactPhone, InputRegexValidator.REGEX_PERSON_PHONE))
    }

    @SuppressLint("SetTextI18n")
    private fun loadSummaryPurchase() {
        findViewById<ImageView>(R.id.itemProductImage).loadImageUrl(itemProduct.imageUrl)
        // Quantity is fixed at 1, so the summary total equals the product's display price.
        findViewById<TextView>(R.id.itemProductPrice).text = itemProduct.getDisplayPrice()
        findViewById<TextView>(R.id.itemProductName).text = itemProduct.name
        findViewById<TextView>(R.id.itemProductQuantity).text =
            "${getString(R.string.ui_label_quantity)}: 1"

        summaryQuantity.text = "1"
        summaryTotal.text = itemProduct.getDisplayPrice()
    }

    private fun loadContactInfo() {
        // Only name and email are prefilled; phone and document number stay for the user to enter.
        // All four are still validated.
        val user = viewModel.getCurrentUserProfile()

        inputContactFullname.setText(user.getFullName())
        inputContactEmail.setText(user.email)
    }

    /**
     * Muestra solo el icono de la franquicia que coincide con el número ingresado;
     * si no hay coincidencia, muestra todos los iconos.
     */
    private fun switchCreditCardIconIndicator(text: String) {
        val listIconsCard = arrayListOf(
            imageIconVisa,
            imageIconMastercard,
            imageIconAmex,
            imageIconDinners
        )

        // Hides every icon before showing a match, so an icon shown for an earlier prefix does not
        // linger as digits change.
        listIconsCard.forEach { it.gone() }

        val paymentMethod: PaymentMethod? = PaymentMethod.getByBeginNumberMatch(text)
        when (paymentMethod) {
            PaymentMethod.VISA -> imageIconVisa.visible()
            PaymentMethod.MASTERCARD -> imageIconMastercard.visible()
            PaymentMethod.AMEX -> imageIconAmex.visible()
            PaymentMethod.DINERS -> imageIconDinners.visible()
            else -> listIconsCard.forEach { it.visible() }
        }
    }
}
