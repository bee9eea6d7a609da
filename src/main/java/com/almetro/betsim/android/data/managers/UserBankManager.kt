/*
 * Keeps the signed-in user's bank in sync with Firebase. A persistent listener pushes each bank
 * snapshot into private MutableLiveData, which is exposed read-only as userBankLiveData. The other
 * methods write bank changes through the service or the current account and report the outcome
 * through callbacks. resetUserBank and updateUserBankExposure return silently when there is no
 * user key, so neither of their callbacks runs.
 */
package com.almetro.betsim.android.data.managers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.database.Query
import com.almetro.betsim.android.Betsim
import com.almetro.betsim.android.data.services.firebase.UserActivityFirebaseDatabaseService
import com.almetro.betsim.android.data.services.firebase.UserBankFirebaseDatabaseService
import com.almetro.betsim.android.lib.user.Bank
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.ui.listeners.ValueEventResponse

object UserBankManager : BaseManager() {

  private val mutableUserBankLiveData: MutableLiveData<Bank> = MutableLiveData()

  val userBankLiveData: LiveData<Bank>
    get() = mutableUserBankLiveData

  private val service = UserBankFirebaseDatabaseService
  private val userProfileManager = UserProfileManager

  /**
   * Every change at the reference replaces the LiveData value, and listener failures are ignored.
   */
  private val valueUserBankListener = ValueEventResponse(
    { mutableUserBankLiveData.value = UserAccount.getBankFromDatasnapshot(it) },
    {})

  /**
   * Holds the query currently being listened to, so the listener can be detached before it is
   * moved.
   */
  private var bankReference: Query? = null

  fun initializeUserBankLiveDataObserver(uid: String) {
    // Removing it from the last observed reference first keeps repeated calls from registering the
    // listener twice, and stops the updates of a user observed before.
    bankReference?.removeEventListener(valueUserBankListener)
    bankReference = service.getBankReference(uid).apply {
      addValueEventListener(valueUserBankListener)
    }
  }

  /**
   * Changes only the in-memory logged-in user; nothing is written to the database here.
   */
  fun setUserBank(bank: Bank) {
    Betsim.app.userLoggedIn.bank = bank
  }

  fun addBonus(bonusValue: Long, onComplete: () -> Unit) {
    userProfileManager.getCurrentUserAccount().bankTransactionAddBonus(bonusValue, onComplete)
  }

  fun resetUserBank(onSuccess: () -> Unit, onFailure: () -> Unit) {
    val userKey = getUserKey() ?: return

    // The config value must be a Number, or the cast throws. For example, bank_init 1000 builds
    // Bank(1000, 0, 1000, 0).
    val bankInit = (getConfig("bank_init") as Number).toLong()
    val bank = Bank(bankInit, 0, bankInit, 0)

    service.updateBank(userKey, bank)
      .addOnSuccessListener {
        // The reset activity is recorded only after the bank update succeeds, and before onSuccess
        // runs.
        UserActivityFirebaseDatabaseService.add(
          UserActivity(UserActivity.Type.BankInit(bankInit))
        )
        onSuccess()
      }
      .addOnFailureListener { onFailure() }
  }

  fun updateUserBankExposure(
    exposure: Long,
    onSuccess: () -> Unit,
    onFailure: () -> Unit
  ) {
    val userKey = getUserKey() ?: return

    service.updateBankExposure(userKey, exposure)
      .addOnSuccessListener { onSuccess() }
      .addOnFailureListener { onFailure() }
  }
}
