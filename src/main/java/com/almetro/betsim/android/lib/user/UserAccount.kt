/*
 * Holds one user's profile as read from a Firebase Realtime Database snapshot and writes changes
 * back through UserProfileFirebaseDatabaseService. The companion builds an account field by field
 * from a DataSnapshot, substituting defaults where a child is missing or cannot be parsed, and
 * also exposes device locale, timezone, country and sign-in state. Setting reads and writes the
 * same map that is held in metadata, so whenever metadata is replaced, init must run before
 * settings are used. The bank bonus is raised through a database transaction, and if that fails
 * the expected total is written directly.
 */
package com.almetro.betsim.android.lib.user

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.crashlytics.android.Crashlytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.data.services.firebase.UserProfileFirebaseDatabaseService
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.config.data.Language
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.user.bankservices.TransactionAddBankService
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.activities.account.LoginActivity
import java.util.Locale
import java.util.TimeZone

class UserAccount(
    var email: String,
    var name: String,
    var lastname: String,
    val imageUrl: String? = null
) {
    /**
     * Keys are only the providers found under the snapshot's auth child; it stays null until
     * loaded.
     */
    var auth_type: MutableMap<AuthType, String>? = null
    var country: String? = null
    var score: Int = 0
    lateinit var uid: String
    var isAnonymous: Boolean = false
    var status: Status = Status.OPEN
    var timezone: String = UserAccount.timezone
    var lang: String = UserAccount.lang
    /**
     * A new account starts with available and init both set to the configured bank_init, and with
     * zero exposure and zero bonus.
     */
    var bank: Bank = Bank(
        Config.DEFAULT_SETTINGS["bank_init"].toString().toLong(),
        0,
        Config.DEFAULT_SETTINGS["bank_init"].toString().toLong(),
        0
    )
    var bonus_rate: BonusRate = BonusRate()
    var invite_code: String = ""
    var instance_id: String = ""
    var odds_type: Odds.Type = Odds.Type.DECIMAL
    var metadata: MutableMap<String, Any> = mutableMapOf()
    var last_login: DateUtil = DateUtil()
    /**
     * Setting keeps a reference to the map it was given, so reassigning metadata alone leaves
     * settings reading the old map.
     */
    var settings: Setting = Setting(metadata)

    var powerups: ArrayList<UserPower> = ArrayList()

    var tutorial: ArrayList<String> = ArrayList()

    /**
     * Placeholder profile whose text fields are "?" and which is flagged anonymous.
     */
    constructor() : this("?", "?", "?") {
        isAnonymous = true
    }

    /**
     * Rebinds settings to the current metadata map after that map has been replaced.
     */
    fun init() {
        settings = Setting(metadata)
    }

    enum class Status {
        OPEN
    }

    /**
     * Writes INPUT into metadata through the Setting setter, overriding the SLIDE default.
     */
    fun resetSettings() {
        this.settings.inputType = InputType.Option.INPUT
    }

    enum class AuthType {
        Facebook,
        Twitter,
        Google
    }

    companion object {

        /**
         * Kotlin turns a null child value into the text "null", so missing text fields arrive as
         * "null" rather than null.
         */
        fun getFromDataSnapshot(data: DataSnapshot) : UserAccount {
            val user = UserAccount(
                data.child("email").value.toString(),
                data.child("name").value.toString(),
                data.child("lastname").value.toString(),
                data.child("image").value.toString()
            )

            user.uid = data.child("uid").value.toString()

            // valueOf throws on missing or unknown text, and that case falls back to OPEN.
            user.status = try {
                UserAccount.Status.valueOf(data.child("status").value.toString())
            } catch (e : Exception){
                UserAccount.Status.OPEN
            }

            user.country = data.child("country").value.toString()
            user.lang = data.child("lang").value.toString()


            user.invite_code = data.child("invite_code").value.toString()

            // Only timezone treats a null value as missing, falling back to the device timezone.
            user.timezone = data.child("timezone").value?.toString() ?: UserAccount.timezone

            // Only max is taken from storage; current always starts at 0.
            user.bonus_rate = UserAccount.BonusRate(try {
                data.child("bonus_rate").value.toString().toInt()

            } catch (e : Exception) {
                0
            }, 0)

            user.instance_id = data.child("instance_id").value.toString()

            user.odds_type = try {
                // Upper-casing lets stored text such as "decimal" match DECIMAL.
                Odds.Type.valueOf(data.child("odds_type").value.toString().toUpperCase())
            } catch (e: Exception) {
                Odds.Type.DECIMAL
            }

            val auth = mutableMapOf<AuthType, String>()
            // For example, if only auth/Google exists, the map becomes {Google: its value}.
            for(t in AuthType.values()) {
                if(data.child("auth").child(t.name).exists()) {
                    auth[t] = data.child("auth").child(t.name).value.toString()
                }
            }

            user.auth_type = auth

            val metadata = mutableMapOf<String, Any>()

            for(child in data.child("metadata").children){
                metadata[child.key!!] = child.value!!
            }

            user.metadata = metadata

            if(data.hasChild("score")) {
                // A score that is not integer text throws here, since nothing catches it.
                user.score = data.child("score").value.toString().toInt()
            }

            try {

                val tutorial = data.child("tutorial").value.toString()

                // The tutorial is stored as one pipe-joined string, so "a|b" becomes [a, b]; a
                // missing child gives "null" and keeps the empty list.
                if(tutorial != "null") {
                    user.tutorial = ArrayList(tutorial.split("|"))
                }
            } catch (e : Exception) { }

            user.bank = getBankFromDatasnapshot(data.child("bank"))

            // Must run after metadata is assigned above so that settings reads the loaded map.
            user.init()

            return user

        }

        /**
         * Builds a Bank from the bank child, with each part parsed independently and given its own
         * fallback.
         */
        fun getBankFromDatasnapshot(data: DataSnapshot) : Bank {
            ////////////////////// BANK //////////////////////////

            val exposureStored = if(data.child("exposure").hasChildren()) {
                val exposureChildren = data.child("exposure").children
                var exposureSum = 0L
                exposureChildren.forEach {
                    exposureSum += it.value.toString().toLong()
                }
                exposureSum
            } else {
                try {
                    data.child("exposure").value.toString().toLong()
                } catch (e : Exception) {
                    0L
                }
            }

            // A negative stored exposure is clamped to 0.
            val exposure = if(exposureStored < 0L) {
                0L
            } else {
                exposureStored
            }

            // A missing or non-numeric available value becomes 1.
            val available = try {
                data.child("available").value.toString().toLong()
            } catch (e : Exception) {
                1L
            }

            val init = try {
                data.child("init").value.toString().toLong()
            } catch (e: Exception) {
                Config.DEFAULT_SETTINGS["bank_init"].toString().toLong()
            }

            // A missing bonus counts as 0.
            val bonus = if(data.child("bonus").value != null) {
                data.child("bonus").value.toString().toLong()
            } else {
                0L
            }

            return Bank(
                available,
                exposure,
                init,
                bonus
            )

        }

        fun isLoggedIn() : Boolean {
            return FirebaseAuth.getInstance().currentUser != null

        }

        /**
         * Signs out immediately and returns an Intent with the logout extra; the caller must start
         * it to reach LoginActivity.
         */
        fun logout(context: Context) :Intent {
            FirebaseAuth.getInstance().signOut()
            return Intent(context, LoginActivity::class.java).apply {
                putExtra("logout", true)
            }
        }


        val timezone: String get() {
            return TimeZone.getDefault().id
        }

        /**
         * Keeps the device language when it appears in Language.getList() or is "es", otherwise
         * "en"; for example, "fr" gives "fr" only if listed.
         */
        val lang: String get() {
            val lang = Locale.getDefault().language
            val languages = Language.getList()

            return if(lang == "es") { lang } else {
                if(languages.contains(lang.toLowerCase()))
                    lang
                else
                    "en"
            }
        }

        /**
         * Tries the SIM country first, then the network country; any exception, or no two-letter
         * code, returns null.
         */
        fun getCountry(context: Context): String? {

            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                val simCountry = tm.simCountryIso

                if (simCountry != null && simCountry.length == 2) { // SIM country code available
                    // Codes are returned upper-case, for example "us" becomes "US".
                    return simCountry.toLowerCase(Locale.US).toUpperCase()
                }


                // The network country is not consulted on CDMA phones.
                if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) { // Device is not CDMA
                    val networkCountry = tm.networkCountryIso
                    if (networkCountry != null && networkCountry.length == 2) {
                        return networkCountry.toLowerCase(Locale.US).toUpperCase()
                    }
                }

            } catch (e : Exception) {

            }

            return null;
        }

    }

    class BonusRate (
        var max: Int = 0,
        var current: Int = 0
    )

    fun update(callback: () -> Unit = { }) {

        UserProfileFirebaseDatabaseService.updateProfile(this, callback)

    }

    /**
     * Stores settings as entries in the shared metadata map rather than in fields of its own.
     */
    class Setting(
        val metadata: MutableMap<String, Any>
    ) {

        var inputType: InputType.Option
            get() {
                // Without the key the default is SLIDE; valueOf throws on stored text that is not
                // an Option name.
                return if(metadata.containsKey("setting-inputtype")) {
                    InputType.Option.valueOf(metadata["setting-inputtype"].toString())
                } else {
                    InputType.Option.SLIDE
                }
            }
            set(value) {
                // The enum itself is stored, and the getter's toString reads back both this and
                // text loaded from the database.
                metadata["setting-inputtype"] = value
            }

    }

    /**
     * Wraps the callback so it runs once the service reports the metadata update.
     */
    fun updateMetadata(callback: () -> Unit = { }) {

        UserProfileFirebaseDatabaseService.updateProfileMetadata(this, {
            callback()
        })

    }

    fun updatePowerUps(callback: () -> Unit = { }) {
        UserProfileFirebaseDatabaseService.updateProfilePowerUps(this, callback)
    }

    fun getFullName() : String {
        return "${this.name} ${this.lastname}"
    }

    /**
     * Adds value to the stored bonus and calls callbackComplete on success.
     */
    fun bankTransactionAddBonus(value: Long, callbackComplete: (() -> Unit) = { }) {

        val refBonus = UserProfileFirebaseDatabaseService.getProfileBankAttribute(this.uid, "bonus")

        // Computed from the local bonus before the transaction, so a bonus of 100 plus 50 gives
        // 150.
        val bonusExpected = (this.bank.bonus + value)

        // Fallback that overwrites the bonus with bonusExpected and logs to Crashlytics;
        // callbackComplete runs only if that write succeeds.
        val failure = {

            refBonus.setValue(bonusExpected).addOnSuccessListener {
                callbackComplete()
            }.addOnFailureListener {
                Crashlytics.logException(Exception("failure:[failure] -> bankTransactionAddBonus: SetValue -> ${value}  (User: ${this.uid}) (Bonus:${this@UserAccount.bank.bonus}) "))
            }

            Crashlytics.logException(Exception("failure -> bankTransactionAddBonus: SetValue -> ${value}  (User: ${this.uid}) (Bonus:${this@UserAccount.bank.bonus}) "))
        }

        // The service receives the amount, a handler for the resulting bonus, and the fallback for
        // failed transactions.
        refBonus.runTransaction(TransactionAddBankService(value, { newBonus: Long ->

            // A committed add leaves at least value; less means no bonus node existed, so nothing
            // was added.
            if(newBonus >= value) {
                callbackComplete()
            } else {
                failure()
            }

        }, failure))
    }
}
