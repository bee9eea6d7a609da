/*
 * Holds the signed-in user's account in memory on Betsim.app, lets screens read and change it, and
 * sends changes to the backend. The setters change only the in-memory object, and nothing is sent
 * until one of the update methods is called. Auth-type changes work the other way round: a copy of
 * the map is written through the Firebase service first, and the cached account is changed only
 * after the write succeeds. Invite-code lookup reads a single value from the query that the
 * service returns.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.Betsim
import com.almetro.betsim.android.data.services.firebase.UserProfileFirebaseDatabaseService
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserPower
import com.almetro.betsim.android.ui.listeners.ValueEventResponse

object UserProfileManager: BaseManager() {
  private val userProfileService = UserProfileFirebaseDatabaseService

  /**
   * This returns the shared live object, not a copy, so edits made through it, as in
   * updateUserProfileBasicData, change the account that every other method here reads.
   */
  fun getCurrentUserAccount() = Betsim.app.userLoggedIn

  /**
   * None of the setters below writes to the backend by itself.
   */
  fun setUserLang(lang: String) {
    Betsim.app.userLoggedIn.lang = lang
  }

  fun setUserTimezone(timezone: String) {
    Betsim.app.userLoggedIn.timezone = timezone
  }

  fun setUserOddsType(oddsType: Odds.Type) {
    Betsim.app.userLoggedIn.odds_type = oddsType
  }

  fun setSettingInputType(inputType: InputType.Option) {
    Betsim.app.userLoggedIn.settings.inputType = inputType
  }

  fun setUserCountry(countryCode: String) {
    Betsim.app.userLoggedIn.country = countryCode
  }

  fun addTutorialTag(tag: String) {
    Betsim.app.userLoggedIn.tutorial.add(tag)
  }

  fun isShowedTutorial(tag: String): Boolean {
    return Betsim.app.userLoggedIn.tutorial.contains(tag)
  }

  fun acceptTerms() {
    Betsim.app.userLoggedIn.metadata["terms"] = true
  }

  /**
   * Only the presence of the key is checked, so any stored value under "terms" counts as accepted.
   */
  fun isAcceptTerms(): Boolean {
    return Betsim.app.userLoggedIn.metadata.containsKey("terms")
  }

  private fun removeAuthType(authType: UserAccount.AuthType) {
    // If the cached map is null, the safe call makes this do nothing.
    Betsim.app.userLoggedIn.auth_type?.remove(authType)
  }

  private fun addAuthType(authType: UserAccount.AuthType, authId: String) {
    Betsim.app.userLoggedIn.auth_type = (Betsim.app.userLoggedIn.auth_type ?: mutableMapOf()).apply { put(authType, authId) }
  }

  fun getAuthTypes(): Map<UserAccount.AuthType, String> {
    // When the map exists, the live map is returned; callers copy it before editing, as the
    // auth-type methods do with toMutableMap.
    return Betsim.app.userLoggedIn.auth_type ?: mutableMapOf()
  }

  fun getPowerUps(): ArrayList<UserPower> {
    return Betsim.app.userLoggedIn.powerups
  }

  fun addPowerUp(powerUp: UserPower) {
    Betsim.app.userLoggedIn.powerups.add(powerUp)
  }

  /**
   * A null argument keeps the current value. For example, passing only email = "x" changes just
   * the email, and then the whole account is sent through update.
   */
  fun updateUserProfileBasicData(name: String? = null, lastname: String? = null, email: String? = null, onCallbackSuccess: () -> Unit = {}) {
    UserProfileManager.getCurrentUserAccount().apply {
      this.name = name ?: this.name
      this.lastname = lastname ?: this.lastname
      this.email = email ?: this.email
    }.update(onCallbackSuccess)
  }

  fun updateUserProfile(onComplete: () -> Unit = {}) {
    Betsim.app.userLoggedIn.update(onComplete)
  }

  fun updateUserMetadata(onComplete: () -> Unit = {}) {
    Betsim.app.userLoggedIn.updateMetadata(onComplete)
  }

  fun updateUserPowerUps(onComplete: () -> Unit) {
    Betsim.app.userLoggedIn.updatePowerUps(onComplete)
  }

  fun getUserProfileByInviteCode(code: String, onSuccess: (UserAccount) -> Unit, onFailure: () -> Unit) {
    // If the service gives no query, onFailure runs at once and no listener is added.
    userProfileService.getUserProfileByInviteCode(code)?.let {
      val onValueResponseSuccess : (DataSnapshot) -> Unit = { data ->
        if (data.childrenCount > 0) {
          onSuccess(UserAccount.getFromDataSnapshot(data.children.first()))
        }
        else {
          onFailure()
        }
      }

      it.addListenerForSingleValueEvent(ValueEventResponse(onValueResponseSuccess, onFailure))
    } ?: onFailure()
  }

  fun addUserAuthType(authType: UserAccount.AuthType, authId: String, onSuccess: (authType: UserAccount.AuthType) -> Unit, onFailure: () -> Unit) {
    // Without a user key, onFailure runs and nothing is sent.
    getUserKey()?.let{ userKey ->
      val authTypes = getAuthTypes().toMutableMap()
      // The enum keys become their name strings, and the whole resulting map is sent, not just the
      // changed entry.
      val authTypesByName = mutableMapOf<String, String>()
      authTypes[authType] = authId

      authTypes.forEach {
        authTypesByName[it.key.name] = it.value
      }

      userProfileService.updateUserAuthTypes(userKey, authTypesByName)
        .addOnSuccessListener {
          // A null cached auth_type map is replaced by a new one, so the cache holds the entry the
          // remote write just stored.
          addAuthType( authType, authId)

          onSuccess(authType)
        }
        .addOnFailureListener {
          onFailure()
        }
    } ?: onFailure()
  }

  fun removeUserAuthType(authType: UserAccount.AuthType, onSuccess: (authType: UserAccount.AuthType) -> Unit, onFailure: () -> Unit) {
    getUserKey()?.let{ userKey ->
      val authTypes = getAuthTypes().toMutableMap()
      val authTypesByName = mutableMapOf<String, String>()
      // The local cache is changed only in the success listener, so a failed write leaves the
      // cached auth types as they were.
      authTypes.remove(authType)

      authTypes.forEach {
        authTypesByName[it.key.name] = it.value
      }

      userProfileService.updateUserAuthTypes(userKey, authTypesByName)
        .addOnSuccessListener {
          removeAuthType(authType)

          onSuccess(authType)
        }
        .addOnFailureListener {
          onFailure()
        }
    } ?: onFailure()
  }
}
