/*
 * Drives the shop through Robolectric along the user's path: the drawer, the product list, a
 * product, then the checkout screen. There the fields are typed with Screens.type, Pay is tapped,
 * and the tests wait for the asynchronous payment answer dialog before reading the stored
 * transaction from the shop database. Only one test gets an approval: it stops the payment server,
 * binds its own approving HttpServer on the same port, and restores the server in a finally block.
 * Other tests check card brand detection from leading digits, the My Purchases list built from
 * seeded transactions with its power-up Use buttons, and how power-up entries read in the activity
 * log.
 */
package com.almetro.betsim.android.promo

import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.enums.payu.PaymentMethod
import com.almetro.betsim.android.data.network.models.shop.ItemProduct
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.ui.activities.account.MyAccountActivity
import com.almetro.betsim.android.ui.activities.shop.CheckoutActivity
import com.almetro.betsim.android.ui.activities.shop.MyPurchasesActivity
import com.almetro.betsim.android.ui.activities.shop.ProductActivity
import com.almetro.betsim.android.ui.activities.shop.ShopActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /**
     * Transactions and their items are read and seeded through this handle.
     */
    private val shop = Host.db("https://YOUR_FIREBASE_PROJECT_ID.firebaseio.com/")
    /**
     * A getter, so the uid is read each time it is used; sign-in happens inside each test, after
     * the class is constructed.
     */
    private val uid get() = FirebaseAuth.getInstance().currentUser!!.uid

    /**
     * Walks from sign-in to the Loot Box checkout, checking the listed names and prices on the
     * way, and returns the checkout screen.
     */
    private fun lootBoxCheckout(): CheckoutActivity {
        val shopScreen = Screens.drawer(Host.signIn(), R.id.menu_main_item_shop, ShopActivity::class.java)
        // Visible texts 2 to 7 are three name and price pairs; the first two texts on the screen
        // are skipped.
        assertEquals(listOf("Starter Bank", "$0.99 USD", "Loot Box", "$1.49 USD", "Pro Bank", "$2.99 USD"),
            Host.visibleTexts(shopScreen).subList(2, 8))
        Host.tap(shopScreen.window.decorView, "Loot Box")
        val product = Host.followStarted(shopScreen, ProductActivity::class.java).also { Host.idle(500) }
        assertEquals(listOf("Loot Box", "$1.49 USD", "Open it to win a random bonus between 5,000 and 50,000 coins."),
            Host.visibleTexts(product).subList(1, 4).map { it.trim() })
        Host.tap(product, "Buy")
        return Host.followStarted(product, CheckoutActivity::class.java).also { Host.idle(500) }
    }

    /** The fields in the order the user fills them (a field is checked when the user leaves it). */
    private val card = linkedMapOf(R.id.inputContactPhone to "3001234567", R.id.inputCreditCardNumber to "4111111111111111",
        R.id.inputCreditCardExpirationDate to "2030/12", R.id.inputCreditCardSecurityCode to "123",
        R.id.inputCreditCardName to "Ada Lovelace", R.id.inputPayerDNI to "12345678")

    /**
     * Types every given field in map order, clears old toasts so a validation toast read
     * afterwards belongs to this attempt, then taps Pay.
     */
    private fun pay(checkout: CheckoutActivity, fields: Map<Int, String>) {
        fields.forEach { (field, text) -> Screens.type(checkout, field, text) }
        ShadowToast.reset()
        Host.tap(checkout, "Pay")
        Host.idle(200)
    }

    @Test
    fun aCardPaymentDeclinedByPayUIsStoredAsRefused() {
        val checkout = lootBoxCheckout()
        // The checkout arrives filled in with the signed-in user's name and email.
        assertTrue(Host.visibleTexts(checkout).containsAll(listOf("Ada Lovelace", "ada.lovelace@example.com")))
        Screens.type(checkout, R.id.inputCreditCardNumber, "4111")
        // Four digits are enough for the brand to show, and only one brand label is visible at a
        // time.
        assertEquals(listOf("VISA"), Host.visibleTexts(checkout).filter { it in listOf("VISA", "Mastercard", "AMEX", "Diners") })
        Screens.type(checkout, R.id.inputCreditCardExpirationDate, "2030")
        // Typing a four-digit year makes the field append the slash itself.
        assertEquals("2030/", checkout.findViewById<TextView>(R.id.inputCreditCardExpirationDate).text.toString())
        Screens.type(checkout, R.id.inputCreditCardExpirationDate, "203012") // pasted without the slash
        // Six digits pasted at once end up as 2030/2, not 2030/12, and the test pins that result.
        assertEquals("2030/2", checkout.findViewById<TextView>(R.id.inputCreditCardExpirationDate).text.toString())

        pay(checkout, card)
        assertEquals(listOf("Confirm purchase", "Buy this item for $1.49 USD?", "Cancel", "Confirm"), Host.dialogTexts())
        Screens.tapInDialog("Confirm")
        // The payment answer arrives asynchronously, so the test polls until the dialog shows
        // Refused.
        Host.waitUntil(what = "payment answer") { Host.dialogTexts().contains("Refused") }
        assertEquals(listOf("Refused", "Declined by the bank", "Close"), Host.dialogTexts())

        val transaction = shop.child("transaction").readNow().children.single()
        // The index field joins the uid and the status with a dash, for example the uid followed
        // by -REFUSED.
        assertEquals(listOf(uid, "REFUSED", "$uid-REFUSED", "PAYU"),
            listOf("user_id", "status", "index", "gateway").map { transaction.child(it).value })
        // The Loot Box is stored under the key product_3.
        assertEquals("product_3", transaction.child("items").children.single().child("key_id").value)
        // The server's decline code is kept inside the stored transaction details.
        assertEquals("ENTITY_DECLINED", transaction.child("details/transactionResponse/responseCode").value)
    }

    @Test
    fun anApprovedPaymentIsConfirmedAndLeadsToMyPurchases() {
        val checkout = lootBoxCheckout()
        // Only here, among the tests, a payment server approves: it takes the PayU stand-in's port.
        val port = java.net.URL(System.getProperty("betsim.payu.endpoint")).port
        // Stopped first, so the port is free for the approving server.
        Host.payU.stop()
        // Binds to loopback on the same port so the app reaches it without any change; a backlog
        // of 0 uses the system default.
        val approving = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange ->
                val body = """{"code":"SUCCESS","transactionResponse":{"orderId":1,"state":"APPROVED","responseCode":"APPROVED"}}""".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        // The finally block puts the usual server back even if an assertion fails, so later tests
        // get refusals again.
        try {
            pay(checkout, card)
            Screens.tapInDialog("Confirm")
            Host.waitUntil(what = "payment answer") { Host.dialogTexts().contains("Close") }
            assertEquals("CONFIRMED", shop.child("transaction").readNow().children.single().child("status").value)
            Screens.tapInDialog("Close")
            // Closing the success dialog moves on to My Purchases.
            Host.followStarted(checkout, MyPurchasesActivity::class.java)
        } finally {
            approving.stop(0)
            Host.payU.start(port)
        }
    }

    @Test
    fun badCardOrContactFieldsAreRefusedBeforeAnyPayment() {
        val checkout = lootBoxCheckout()
        // Each entry pairs one bad value with the toast it must raise.
        val refusals = mapOf(R.id.inputCreditCardNumber to ("4111111111" to "Invalid Card number"),
            R.id.inputCreditCardExpirationDate to ("2030/1" to "Invalid Expiry date (YYYY/MM)"),
            R.id.inputCreditCardSecurityCode to ("12" to "Invalid Security code"),
            R.id.inputCreditCardName to ("Ada 99" to "Invalid Name on card"),
            R.id.inputContactPhone to ("12" to "Invalid Phone"))
        refusals.forEach { (field, bad) ->
            pay(checkout, card + (field to bad.first))
            assertEquals(bad.second, ShadowToast.getTextOfLatestToast())
            // A refused field must stop the flow before the confirm dialog.
            assertFalse(Host.dialogTexts().contains("Confirm purchase"))
        }
        // A past expiry gets the generic message, not the field-specific one.
        pay(checkout, card + (R.id.inputCreditCardExpirationDate to "2020/12"))
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast())
        // a card is good through its expiration month
        pay(checkout, card + (R.id.inputCreditCardExpirationDate to java.text.SimpleDateFormat("yyyy/MM").format(java.util.Date())))
        assertTrue(Host.dialogTexts().contains("Confirm purchase"))
        // The confirm dialog was never confirmed, so no transaction exists yet.
        assertNull(shop.child("transaction").readNow().value)
    }

    @Test
    fun cardBrandsAreToldByTheFirstDigits() {
        // Prefixes and their brands: 4 is VISA; 51 and 2221 are Mastercard; 34 and 37 are AMEX;
        // 300, 36 and 38 are Diners; 6011, a lone 3 and the empty string match no brand.
        val brands = mapOf("4" to PaymentMethod.VISA, "51" to PaymentMethod.MASTERCARD, "2221" to PaymentMethod.MASTERCARD,
            "34" to PaymentMethod.AMEX, "37" to PaymentMethod.AMEX, "300" to PaymentMethod.DINERS,
            "36" to PaymentMethod.DINERS, "38" to PaymentMethod.DINERS, "6011" to null, "3" to null, "" to null)
        // Comparing whole maps checks every prefix at once and shows the full table when any entry
        // is wrong.
        assertEquals(brands, brands.mapValues { PaymentMethod.getByBeginNumberMatch(it.key) })
    }

    @Test
    fun myPurchasesListsConfirmedPurchasesAndUsesTheirPowerUps() {
        val explore = Host.signIn()
        val now = System.currentTimeMillis()
        // Local builders shape items and transactions as stored records; item keys take the form
        // product_N@position.
        fun item(key: String, name: String, type: String, attrs: Map<String, Any>) = mapOf("key_id" to key,
            "name" to name, "description" to name, "type" to type, "used" to false, "attrs" to attrs)
        fun transaction(status: String) = mapOf("user_id" to uid, "value" to 2.48, "currency" to "USD",
            "status" to status, "gateway" to "PAYU", "created_at" to now, "updated_at" to now, "index" to "$uid-$status",
            "items" to mapOf("product_3@1" to item("product_3", "Loot Box", "loot_box", mapOf("amount-min" to 5000, "amount-max" to 50000)),
                "product_1@2" to item("product_1", "Starter Bank", "initial_bank", mapOf("amount" to 50000, "expiration-days" to 30)),
                "product_4@3" to item("product_4", "Lucky Box", "loot_box", mapOf("amount-min" to 7000, "amount-max" to 7000))))
        // what a payment server that approves would have left (the PayU stand-in never approves)
        shop.child("transaction/TXPAID").setValue(transaction("CONFIRMED"))
        // A refused copy is seeded next to the confirmed one; the single row below means only
        // confirmed purchases are listed.
        shop.child("transaction/TXREFUSED").setValue(transaction("REFUSED"))
        Host.idle()

        val purchases = Screens.drawer(explore, R.id.menu_main_item_my_purchases, MyPurchasesActivity::class.java)
        val rows = purchases.findViewById<ListView>(R.id.listview_transactions)
        assertEquals(1, rows.childCount)
        rows.getChildAt(0).performClick()
        Host.idle()
        // The dialog that opens for the row lists that purchase's items.
        val items = Host.dialog()!!.findViewById<ListView>(R.id.layoutItems_items)
        // the user scrolls to the item and taps its Use button
        fun use(name: String) = (0 until items.adapter.count).single { (items.adapter.getItem(it) as ItemProduct).name == name }
            .let { items.adapter.getView(it, null, items) }.findViewById<Button>(R.id.itemProductPowerUp_buttonUse).performClick()

        // use finds the adapter position by item name and builds the row with getView, so an item
        // that is not on screen can still be reached.
        use("Loot Box")
        Host.idle(500)
        val won = Host.users().child("profile/$uid/bank/bonus").readNow().value as Long
        assertTrue(won in 5000..50000)
        // The amount is shown with grouping separators, so 12345 appears as +12,345 coins.
        assertTrue(Host.dialogTexts().containsAll(listOf("+${"%,d".format(won)} coins", "Loot Box used successfully")))
        assertEquals(true, shop.child("transaction/TXPAID/items/product_3@1/used").readNow().value)
        Screens.tapInDialog("Close")

        // The row is tapped again because Close dismissed the items dialog.
        rows.getChildAt(0).performClick()
        Host.idle()
        use("Starter Bank")
        Host.idle(500)
        assertEquals(true, shop.child("transaction/TXPAID/items/product_1@2/used").readNow().value)
        val power = Host.users().child("profile/$uid/powerups/initial_bank").readNow()
        assertEquals(50000L, power.child("attrs/amount").value)
        // expiration_date is stored in seconds: times 1000 gives milliseconds, minus now gives the
        // remaining time, and dividing by 86400000 gives days, so 30 days is 2592000 seconds.
        assertEquals(30L, Math.round(((power.child("expiration_date").value as Long) * 1000 - now) / 86400000.0))
        assertTrue(Host.dialogTexts().contains("Starter Bank used successfully"))
        val types = Host.users().child("activity/$uid").readNow().children.map { it.child("type").value }
        // The last three entries are a coin profit between two power-up consumptions.
        assertEquals(listOf("PowerUpConsume", "ProfitCoins", "PowerUpConsume"), types.takeLast(3))
        Screens.tapInDialog("Close")

        // a loot box whose bonus can only be one amount gives that amount
        rows.getChildAt(0).performClick()
        Host.idle()
        use("Lucky Box")
        Host.idle(500)
        // With equal minimum and maximum of 7000, the random bonus can only be 7,000.
        assertTrue(Host.dialogTexts().contains("+7,000 coins"))
    }

    @Test
    fun usedAndExpiredPowerUpsAreNamedInTheActivityLog() {
        val explore = Host.signIn()
        // An expiry entry with attributes, stamped one second later than the entries below.
        Host.users().child("activity/$uid").push().setValue(mapOf("type" to "PowerUpExpire", "meta-type" to "initial_bank",
            "meta-attrs" to mapOf("amount" to 50000), "timestamp" to System.currentTimeMillis() + 1000))
        // entries of power-ups without attributes, as the app writes them
        Host.users().child("activity/$uid").push().setValue(mapOf("type" to "PowerUpExpire", "meta-type" to "loot_box",
            "timestamp" to System.currentTimeMillis()))
        // A consume entry names the product through meta-item_product_name.
        Host.users().child("activity/$uid").push().setValue(mapOf("type" to "PowerUpConsume", "meta-item_product_name" to "Lucky Box",
            "meta-type" to "loot_box", "timestamp" to System.currentTimeMillis()))
        val account = Screens.drawer(explore, R.id.menu_main_item_account, MyAccountActivity::class.java)
        Host.idle(500)
        // The meta-type initial_bank is shown to the user as Initial bank.
        assertTrue(Host.visibleTexts(account).contains("Your Initial bank expired"))
        val log = account.findViewById<ListView>(R.id.activity_log).adapter
        // Descriptions are read through the adapter, so entries that are off screen count as well.
        assertTrue((0 until log.count).map { (log.getItem(it) as UserActivity).typeActivity.getDescription(account).toString() }
            .containsAll(listOf("Your Loot box expired", "You used Lucky Box")))
    }
}
