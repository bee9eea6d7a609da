/*
 * Redeems invite codes and retribution promo codes for the current user, and computes the user's
 * invite bonus rate. Each redemption is a chain of asynchronous callbacks: look up the code, check
 * that the user has not used it, record the purchase, credit the bonus, log a user activity, then
 * report success. A step that never calls back ends the chain without calling either result
 * callback. loadBonusRate reads the user's purchased invites, pays for the ones not yet rewarded,
 * and writes the current and maximum rate into the current account.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ServerValue
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.services.firebase.UserActivityFirebaseDatabaseService
import com.almetro.betsim.android.data.services.firebase.UserPromoFirebaseDatabaseService
import com.almetro.betsim.android.lib.admin.code.RetributionPromoCode
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.lib.user.UserActivity.Type
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.listeners.ValueEventResponse
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

object PromoInviteManager : BaseManager() {

    private val service = UserPromoFirebaseDatabaseService
    private val userBankManager = UserBankManager
    private val userProfileManager = UserProfileManager
    private val adminManager = AdminManager


    //ON CALLBACK
    private var onCallbackInviteCodeRedeemed: (Long, Int) -> Unit = { _, _ -> }


    /**
     * Set before the asynchronous load starts and never reset, so only the first call to
     * loadBonusRate does any work, even if that load fails.
     */
    private var isCalledLoadBonusRate = false

    /**
     * Holds a single listener, so a new registration replaces the old one. Rewards paid before any
     * registration go to the empty default and show nothing.
     */
    fun onResponseInviteCodeRedeemed(callback: (Long, Int) -> Unit) {
        onCallbackInviteCodeRedeemed = callback
    }

    fun purchaseInviteCode(
        code: String,
        onSuccess: (Long) -> Unit,
        onFailure: (Int) -> Unit) {

        // Without a user key, neither onSuccess nor onFailure is called.
        val userUid = getUserKey() ?: return

        //GET PROFILE ON INVITE CODE
        userProfileManager.getUserProfileByInviteCode(code, { profileToInvite ->

            //CHECK RESTRICTION ACCESS USER
            service.userIsPurchasedInvite(userProfileManager.getCurrentUserAccount(), { isUsed ->

                //CHECK USED INVITE CODE BY USER
                if(isUsed || userUid == profileToInvite.uid) {
                    // Reusing an invite and redeeming one's own code both give the same error.
                    onFailure(R.string.msg_error_promo_code_invite_reuse)

                } else {

                    //GET VALUE BONUS FOR INVITE CODE
                    val valueBonus = getConfigInviteBonus()

                    //ON PURCHASE INVITE CODE
                    service.purchaseInvite(profileToInvite, userUid, valueBonus, {

                        // The bonus from config is an Int and is widened to Long for the bank.
                        userBankManager.addBonus(valueBonus.toLong(), {

                            /*CREATE USER ACTIVITY ON PURCHASE INVITE CODE.*/
                            UserActivityFirebaseDatabaseService.add(UserActivity( Type.PurchaseInvite(
                                amount = valueBonus,
                                userKeyIdFrom = profileToInvite.uid
                            )))

                            onSuccess(valueBonus.toLong())
                        })
                    })
                }
            })

        }, {
            // This failure comes from the profile lookup, so an unknown code is reported as
            // invalid.
            onFailure(R.string.msg_error_promo_code_invalid)
        })
    }

    fun purchaseRetributionCode(
        code: String,
        onSuccess: (value: Long) -> Unit,
        onFailure: (errId: Int) -> Unit) {

        adminManager.getPromoCode(RetributionPromoCode::class, code, { promoCode ->
            if (!promoCode.isEnable) {
                onFailure(R.string.msg_error_promo_code_disabled)
                return@getPromoCode
            }

            // A code that has reached its limit is rejected, e.g. quantityUse 10 with limit 10.
            if (promoCode.quantityUse >= promoCode.limit) {
                onFailure(R.string.msg_error_promo_code_limit_reached)
                return@getPromoCode
            }

            //CHECK RESTRICTION ACCESS USER
            service.userIsPurchasedCode(userProfileManager.getCurrentUserAccount(), code, { isUsed ->

                //CHECK USED CODE
                if(isUsed) {
                    onFailure(R.string.msg_error_promo_code_reuse)

                } else {

                    val userCurrent = userProfileManager.getCurrentUserAccount()

                    // The credited value is stored with the purchase under the key "value".
                    service.purchaseCode(userCurrent, code, promoCode.type, mutableMapOf("value" to promoCode.value), {

                        //ADD VALUE CODE TO BALANCE USER
                        userBankManager.addBonus(promoCode.value, {

                            /*CREATE USER ACTIVITY ON PURCHASE RETRIBUTION CODE.*/
                            UserActivityFirebaseDatabaseService.add(UserActivity(Type.PurchasePromoCodeRetribution(
                                        userKeyIdFrom = userCurrent.uid,
                                        code = code,
                                        value = promoCode.value
                            )))

                            // The use counter is raised only after the bonus is credited, so a
                            // chain that stops earlier leaves it unchanged.
                            promoCode.increaseQuantityUse()

                            onSuccess(promoCode.value)
                        })
                    })
                }
            })

        }, { onFailure(R.string.msg_error_promo_code_invalid) })
    }

    fun loadBonusRate() {

        //CHECK LOAD ONCE
        if(isCalledLoadBonusRate) return
        isCalledLoadBonusRate = true

        // Rate settings are fractions turned into whole percentages, e.g. 0.05 becomes 5.
        val bonusRateConfig = getConfigInviteRate()
        val bonusMaxConfig = getConfigBonusMax()
        val bonusValueConfig = getConfigInviteBonus()

        ///----------------
        ///SUCCESS RESULT
        ///----------------
        val onSuccess: (data: DataSnapshot) -> Unit = { data ->

            var bonusRateCurrent = 0
            var bonusRateMax = (data.childrenCount.toInt() * bonusRateConfig)
            var bonusValue: Long = 0
            var bonusRateTotal = 0
            val queryMapUpdate = linkedMapOf<String, Any>()

            data.children.forEach {

                //VALIDATE VALUE
                val bonusComplete = it.child("complete").value.toString().toLong() > 0
                // A missing or non-numeric last_login gives null, so that completed invite adds no
                // rate.
                val dateLastLogin = try {
                    DateUtil(it.child("last_login").value.toString().toLong())
                    } catch (ex: Exception) {
                    null
                }

                if(bonusComplete){

                    if (dateLastLogin != null) {
                        //VALIDATE RESTRICT DATE
                        val diffDate = DateUtil.getDiff(dateLastLogin, DateUtil(), TimeUnit.MINUTES);
                        // 60 * 48 is 2880 minutes. A rewarded invite counts toward the rate only
                        // while the invited user has logged in within that time.
                        if (diffDate < (60 * 48)) {
                            bonusRateCurrent += bonusRateConfig
                        }
                    }

                } else {

                    // An unrewarded invite counts toward the rate whatever its last login, pays
                    // one bonus, and is queued to be marked complete with the server timestamp.
                    bonusRateCurrent += bonusRateConfig
                    bonusValue += bonusValueConfig
                    bonusRateTotal += bonusRateConfig
                    queryMapUpdate[it.key!!+"/complete"] = ServerValue.TIMESTAMP
                }
            }

            if(bonusRateCurrent > bonusMaxConfig) bonusRateCurrent = bonusMaxConfig
            if(bonusRateMax > bonusMaxConfig) {
                // Example: rate 5, cap 20 and five invites give bonusRateMax 25, which becomes 20.
                // bonusRateTotal drops to 0, so the callback reports no rate gain even though the
                // bonus is still paid.
                bonusRateTotal = 0
                bonusRateMax = bonusMaxConfig
            }

            if(queryMapUpdate.isNotEmpty()) {
                //UPDATE COMPLETE
                service.completePurchasedPromoInvite(queryMapUpdate, {

                    //ADD BALANCE
                    userBankManager.addBonus(bonusValue, {

                        //UPDATE PROFILE USER
                        userProfileManager.updateUserProfile {

                            //SHOW MESSAGE
                            onCallbackInviteCodeRedeemed(bonusValue, bonusRateTotal)
                        }
                    })
                })
            }

             setUserBonusRateCurrent(bonusRateCurrent)
             setUserBonusRateMax(bonusRateMax)
        }
        ///----------------

        val onFailure: () -> Unit = {}

        //GET LIST PROMO INVITE
        val refInvite = service.getPromosPurchasedInviteFromUser(userProfileManager.getCurrentUserAccount())
        // If no reference is returned, nothing loads, but the once-only flag stays set.
        refInvite?.addListenerForSingleValueEvent(ValueEventResponse(onSuccess, onFailure))
    }

    /**
     * ceil rounds fractional percentages up, e.g. 0.055 gives 5.5 and then 6. The setting must be
     * a Number, or the cast throws.
     */
    private fun getConfigInviteRate() = ceil((getConfig("invite_rate") as Number).toFloat().toBigDecimal().movePointRight(2).toDouble()).toInt()
    internal fun getConfigInviteBonus() = (getConfig("invite_bonus") as Number).toInt()
    private fun getConfigBonusMax() = ceil((getConfig("invite_bonus_max") as Number).toFloat().toBigDecimal().movePointRight(2).toDouble()).toInt()
    /**
     * These setters change only the in-memory current account object.
     */
    internal fun setUserBonusRateCurrent(bonusRateCurrent: Int) {userProfileManager.getCurrentUserAccount().bonus_rate.current = bonusRateCurrent}
    internal fun setUserBonusRateMax(bonusRateMax: Int) { userProfileManager.getCurrentUserAccount().bonus_rate.max = bonusRateMax}
}
