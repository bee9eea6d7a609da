/*
 * Serves as the shared base for the app's screens: it builds the screen's view model by reflection
 * and places the subclass layout inside a common frame with toolbar, side menu and floating video
 * button. onCreate runs a fixed sequence of setup and subclass hooks, and stops early if the app
 * is not initialised or the version check in onInitialize fails. A ControllerViewModel drives the
 * common parts (user bank shown in the action bar, bank reset, invite-code bonus, video countdown)
 * through callbacks and LiveData. Lifecycle overrides take the Firebase database offline on pause
 * and back online on resume, and the context is wrapped in the user's language before creation.
 */
package com.almetro.betsim.android.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.FirebaseDatabase
import com.kobakei.ratethisapp.RateThisApp
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.almetro.betsim.android.Betsim
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.services.firebase.UserActivityFirebaseDatabaseService
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.config.ContextWrapperLocale
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.user.Bank
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.lib.utils.Util.Companion.formatValue
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.activities.promo.ProfitCoinsActivity
import com.almetro.betsim.android.ui.dialogs.modalview.ModalViewDialog
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.viewmodel.BaseViewModel
import com.almetro.betsim.android.viewmodel.ControllerViewModel

import java.util.Locale

/**
 * Subclasses must carry a RequireViewModel annotation naming a view model class whose first
 * constructor takes this activity; the optional menuItemSelected and title are applied to the side
 * menu and toolbar during setup.
 */
abstract class BaseActivity<ViewModelType: BaseViewModel>(
    @LayoutRes private val layoutContent: Int,
    @IdRes private val menuItemSelected: Int? = null,
    @StringRes private val title: Int? = null
) : ControllerApplicationActivity() {

    private lateinit var content: View
    /**
     * Assigned in initialize, so it is only usable after onCreate got past the isInitApp check.
     */
    protected lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Set true in onSaveInstanceState and reset in onStart and onResume, so callers reading
     * isSavedInstanceStateDone can tell whether state has been saved since the screen last came
     * back.
     */
    private var savedInstanceStateDone: Boolean = false
    private lateinit var viewModelController: ControllerViewModel

    lateinit var viewModel: ViewModelType
        protected set
    val isSavedInstanceStateDone: Boolean
        get() = savedInstanceStateDone

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!isInitApp(this)) {
            return
        }
        // Must run before initialize, which registers observers on viewModelController, and before
        // onInitialize, which reads its minimum version.
        initializeViewModel()
        initializeAdNetwork()
        initialize()

        if (!onInitialize()) {
            return
        }
        onViews()
        onListeners()
        onResponse()
        onRequestDispatches()
        onBaseResponse()

        // Registered last, after every subclass hook, so a redeemed invite code is shown as a
        // modal through onResponseInviteCodeRedeemed.
        viewModelController.onResponseInviteCodeRedeemed { bonus, bonusRate ->
            onResponseInviteCodeRedeemed(bonus, bonusRate)
        }
    }

    open fun onInitialize(): Boolean {
        // This build (251) is older than the configured minimum version
        if (251 < viewModelController.configMinVersion.second) {
            // Returning false makes onCreate skip all subclass hooks; for example a configured
            // minimum of 260 gives 251 < 260 and logs the user out.
            logoutUser(Betsim.Flag.REQUIRE_VERSION)
            return false
        }

        return true
    }

    private fun initialize() {

        // The side menu and toolbar are looked up in the activity's own views, before the subclass
        // content is added into frame_content.
        menuItemSelected?.let {
            findViewById<NavigationView>(R.id.nav_main_side_view)
                .setCheckedItem(menuItemSelected)
        }

        title?.let {
            setTitle(title)
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        setContentLayout(layoutContent)
        setOnClickActionBar {
            showModalUserBankDetails()
        };
        // Null countdown values are ignored; every non-null tick redraws the circular progress in
        // showCountDownVideo.
        viewModelController.countDownVideoLiveData.observe(this, Observer<Long> { countDownTime ->
            // Update the UI if this data variable changes
            if (countDownTime != null) {
                showCountDownVideo(countDownTime);
            }
        });

        // A null value counts as false, which hides the video button and shows the countdown.
        viewModelController.getIsFinishCountDownVideoLiveData().observe(this, Observer<Boolean> { isVideoReady ->
            handleIsShowButtonVideo(isVideoReady ?: false);
        });
    }

    private fun onBaseResponse() {
        // Only registers the bank listener when initializeViewModel actually produced a view
        // model.
        if (!this::viewModel.isInitialized) {
            return
        }
        viewModelController.onChangeUserBank(::onChangeUserBank)
    }

    private fun onChangeUserBank(newBankAccount: Bank) {
        // Stores the new bank before rendering, because renderUserBankValue reads the bank from
        // currentUserProfile.
        viewModelController.setUserBank(newBankAccount)
        renderUserBankValue()
    }

    abstract fun onViews()
    abstract fun onListeners()
    abstract fun onResponse()
    open fun onRequestDispatches() {
        // By default nothing happen
    }

    private fun renderUserBankValue() {

        val userBankValueText = findViewById<TextView>(R.id.actionbar_userbank_value)
        // The config value is cast straight to Int; it sets the bank reset threshold below.
        val configMin = viewModel.getConfig("bet_amount_min") as Int
        val user = viewModelController.currentUserProfile

        val onSuccessResetBank: () -> Unit = {
            val title = getString(R.string.msg_modal_title_reset_bank)
            val message = getString(R.string.msg_modal_body_reset_bank).format(
                getString(R.string.app_currency)
            )

            Notify.modal(title, message, this)
        }

        val onFailureResetBank: () -> Unit = {
            Crashlytics.log("Failure resetBank: (UID: ${user.uid})")
        }

        // runOnUiThread runs the block at once on the main thread, otherwise posts it there, so
        // the view updates happen on the main thread whichever thread called this.
        runOnUiThread {
            userBankValueText?.text = Util.abbreviateValue(user.bank.totalAvailable)
            userBankValueText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.touch_vibrate))

            // The reset only triggers below twice the minimum bet: with a minimum of 10, a total
            // of 15 is under 20 and resets, while 20 does not.
            if (user.bank.total < configMin * 2) {
                viewModelController.resetBank(onSuccessResetBank, onFailureResetBank);
            }
        }
    }

    private fun onResponseInviteCodeRedeemed(bonusTotal: Long, bonusRateTotal: Int) {
        // Strings are resolved in the user's chosen language, which can differ from the device
        // locale.
        val locale = Locale(viewModelController.currentUserLang)
        val user = viewModelController.currentUserProfile
        // The plural form is picked from bonusTotal converted to Int, while the displayed amount
        // comes from formatValue on the full Long.
        val msgTitle = Util.getLocaleStringResource(this, R.string.msg_modal_title_purchase_promo_success_invite, locale)
            .format(resources.getQuantityString(R.plurals.currency_value, bonusTotal.toInt(), formatValue(bonusTotal)))


        // The percentage shown is the user's bonus_rate.max, not bonusRateTotal; for example a max
        // of 20 prints "20%".
        val msgMessage = Util.getLocaleStringResource(this, R.string.msg_modal_body_purchase_promo_success_invite_complete, locale)
            .format(
                resources.getQuantityString(R.plurals.currency_value, bonusTotal.toInt(), formatValue(bonusTotal)),
                "${user.bonus_rate.max}%"
            )

        val userActivity = UserActivity(
            UserActivity.Type.BonusRateByInvite(bonusTotal.toInt(), bonusRateTotal)
        )

        // The activity record is stored before the modal appears, so it is saved whether or not
        // the user reads the message.
        UserActivityFirebaseDatabaseService.add(userActivity)

        Notify.modal(msgTitle, msgMessage, this)
    }

    private fun initializeAdNetwork() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
    }

    private fun initializeViewModel() {
        // Leaves an existing view model in place; note this early return also skips creating
        // viewModelController.
        if (this::viewModel.isInitialized) {
            return
        }

        // The annotation is read from the concrete subclass; a screen without it fails here with
        // an exception during onCreate.
        val annotation =  javaClass.getAnnotation(RequireViewModel::class.java)
                ?: throw Exception("No such RequireViewModel annotation")

        val viewModelClass = annotation.value
        @Suppress("UNCHECKED_CAST")
        viewModel = viewModelClass.constructors.first().call(this) as ViewModelType
        viewModelController = ControllerViewModel(this)
    }

    override fun onStart() {
        super.onStart()
        savedInstanceStateDone = false
    }

    override fun onPause() {
        super.onPause()
        // Firebase connections are dropped while the screen is paused and restored in onResume.
        FirebaseDatabase.getInstance().goOffline()

        if (this::viewModelController.isInitialized) {
            viewModelController.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        savedInstanceStateDone = false

        try { FirebaseDatabase.getInstance().goOnline() } catch (e: Exception) {}
        // Firebase only accepts setPersistenceEnabled before the database is first used and throws
        // otherwise, so the empty catch lets later resumes continue.
        try { FirebaseDatabase.getInstance().setPersistenceEnabled(true) } catch (e: Exception) {}

        // Load bonus rate
        if (this::viewModelController.isInitialized) viewModelController.loadUserAccountBonusRate()
        // The bank label is redrawn on every resume, so a bank changed on another screen shows up
        // on return; this also applies the reset threshold again.
        if (isInitApp(this)) {
            renderUserBankValue()
        }

        if (this::viewModelController.isInitialized) {
            viewModelController.onResume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // initializeViewModel returns at once if a view model already exists, so this only builds
        // one when onCreate never did, such as after the isInitApp early return.
        initializeViewModel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        savedInstanceStateDone = true
    }

    fun onClickGoToProfitCoins(view: View) {
        val profitCoinsIntent = Intent(this, ProfitCoinsActivity::class.java)
        startActivity(profitCoinsIntent)
    }

    override fun onBackPressed() {
        try {
            // Exceptions thrown by the default back handling are swallowed, so the redirect check
            // below still runs.
            super.onBackPressed()
        } catch (e: Exception) {
        }

        // Screens started with the previousRedirect extra open ExploreActivity after going back,
        // rather than only closing.
        if (intent.getBooleanExtra("previousRedirect", false)) {
            startActivity(Intent(this, ExploreActivity::class.java))
            return
        }
    }

    override fun setTitle(id: Int) {
        // Showing a title hides the toolbar logo, so the two never appear together.
        findViewById<ImageView>(R.id.toolbar_logo).gone()
        findViewById<TextView>(R.id.toolbar_title).visible()
        findViewById<TextView>(R.id.toolbar_title).setText(id)
    }

    override fun setTitle(title: CharSequence) {
        // An empty title leaves the logo showing and falls back to the platform setTitle.
        if (title.isNotEmpty()) {
            findViewById<ImageView>(R.id.toolbar_logo).gone()
            findViewById<TextView>(R.id.toolbar_title).visible()
            findViewById<TextView>(R.id.toolbar_title).text = title
            return
        }

        super.setTitle(title)
    }

    private fun setContentLayout(@LayoutRes contentLayoutId: Int) {
        // Inflating with a null parent means layout params on the content root are not applied;
        // frame_content's defaults apply instead.
        content = layoutInflater.inflate(contentLayoutId, null)
        findViewById<FrameLayout>(R.id.frame_content).addView(content)
    }

    private fun showModalUserBankDetails() {
        val layoutDialog = layoutInflater.inflate(R.layout.layout_user_bank_details, null)
        // Available and bonus are filled right away from the cached bank, while exposure and total
        // wait for the two server steps below.
        val userBank = viewModelController.currentUserProfile.bank

        layoutDialog.findViewById<TextView>(R.id.bank_available).text = formatValue(userBank.available)
        layoutDialog.findViewById<TextView>(R.id.bank_bonus).text = formatValue(userBank.bonus)
        layoutDialog.findViewById<TextView>(R.id.bank_exposure).setText(R.string.ui_label_wait_loading)
        layoutDialog.findViewById<TextView>(R.id.bank_total).setText(R.string.ui_label_wait_loading)

        // Shared by both steps, so a failure in either one shows a toast and dashes in place of
        // the loading text.
        val onFailure: () -> Unit = {
            showToast(R.string.msg_error_system_request_try_again)
            layoutDialog.findViewById<TextView>(R.id.bank_exposure).text = "-----"
            layoutDialog.findViewById<TextView>(R.id.bank_total).text = "-----"
        }

        // Runs after the fresh exposure arrives; it is stored through updateUserBankExposure, and
        // the total is then read from the logged-in user rather than the userBank captured above.
        val onSuccessRefreshExposure: (Long) -> Unit = {
            val onSuccessUpdateUserBankExposure: () -> Unit = {
                layoutDialog.findViewById<TextView>(R.id.bank_exposure).text = formatValue(it)
                layoutDialog.findViewById<TextView>(R.id.bank_total).text = formatValue(Betsim.app.userLoggedIn.bank.total)
            }
            viewModelController.updateUserBankExposure(it, onSuccessUpdateUserBankExposure, onFailure)
        }

        viewModelController.refreshUserBankExposure(onSuccessRefreshExposure, onFailure)

        // The dialog opens straight away with loading labels, and the callbacks fill it in later.
        ModalViewDialog(this)
                .setTitle(getString(R.string.ui_label_my_bank))
                .withView(layoutDialog)
                .build()
                .show()
    }

    fun showModalRateApp() {
        val currentUserProfile = viewModelController.currentUserProfile

        // Any stored answer, yes or no, stops the prompt for good; cancelling stores nothing, so
        // the user can be asked again.
        if (currentUserProfile.metadata.containsKey("rate_app")) {
            return
        }

        // Registers this launch with the library, which then decides in showRateDialogIfNeeded
        // whether the dialog actually appears.
        RateThisApp.onCreate(this)
        val config = RateThisApp.Config()

        config.setTitle(R.string.msg_rate_app_title);
        config.setMessage(R.string.msg_rate_app_message);
        config.setYesButtonText(R.string.msg_rate_app_btn_yes);
        config.setNoButtonText(R.string.msg_rate_app_btn_no);
        config.setCancelButtonText(R.string.msg_rate_app_btn_cancel);

        RateThisApp.init(config)
        RateThisApp.setCallback(object : RateThisApp.Callback {
            override fun onYesClicked() {
                currentUserProfile.metadata.put("rate_app", "yes")
                currentUserProfile.updateMetadata()
            }

            override fun onNoClicked() {
                currentUserProfile.metadata.put("rate_app", "no")
                currentUserProfile.updateMetadata()
            }

            override fun onCancelClicked() {
            }
        })

        RateThisApp.showRateDialogIfNeeded(this)
    }

    @SuppressLint("SetTextI18n")
    private fun showCountDownVideo(time: Long) {
        val timeCountDown = viewModelController.timeCountDownInSecondsVideo
        // Progress counts up as the remaining time falls: with a 300-second total and 45 seconds
        // left, progress is 255 of 300.
        val calcTimeCountDown = timeCountDown - time

        findViewById<CircularProgressBar>(R.id.circularProgressBarVideo)?.progressMax = timeCountDown.toFloat()
        // A negative result, when more time remains than the total, is clamped to 1.0 so the ring
        // is not left empty.
        findViewById<CircularProgressBar>(R.id.circularProgressBarVideo)?.progress = if (calcTimeCountDown < 0) 1.0f else calcTimeCountDown.toFloat()

        // The last minute shows the number padded to two digits, e.g. 7 becomes "07"; longer waits
        // show an icon on a faded frame at 0.3 alpha.
        if (time < 60) {
            findViewById<TextView>(R.id.circularTextCountDownVideo)?.visible()
            findViewById<TextView>(R.id.circularTextCountDownVideo)?.text = if (time < 10) "0$time" else "$time"
            findViewById<ImageView>(R.id.iconVideoCountDown)?.gone()
            findViewById<FrameLayout>(R.id.floatCountdownProgressBarVideo).alpha = 1.0f;
        } else {
            findViewById<TextView>(R.id.circularTextCountDownVideo)?.gone()
            findViewById<ImageView>(R.id.iconVideoCountDown)?.visible()
            findViewById<FrameLayout>(R.id.floatCountdownProgressBarVideo).alpha = 0.3f;
        }
    }

    private fun handleIsShowButtonVideo(isShow: Boolean) {
        // The profit-coins screen never shows the floating video button, and the early return
        // leaves the explode animation untouched.
        if (this is ProfitCoinsActivity) {
            findViewById<FrameLayout>(R.id.frameLayoutFloatButtonVideo).gone()
            return
        } else {
            // The button and the countdown frame always receive opposite visibility, so exactly
            // one of them shows.
            findViewById<FrameLayout>(R.id.frameLayoutFloatButtonVideo)?.visible(isShow)
            findViewById<FrameLayout>(R.id.frameLayoutFloatButtonVideo)?.gone(!isShow)
            findViewById<FrameLayout>(R.id.floatCountdownProgressBarVideo)?.visible(!isShow)
            findViewById<FrameLayout>(R.id.floatCountdownProgressBarVideo)?.gone(isShow)
        }

        // The explode animation plays when the video becomes available and is cancelled otherwise.
        if (isShow) {
            findViewById<LottieAnimationView>(R.id.animationCircularExplode)?.playAnimation()
        } else {
            findViewById<LottieAnimationView>(R.id.animationCircularExplode)?.cancelAnimation()
        }
    }

    /**
     * A null base is passed through unchanged. Otherwise the language comes from the logged-in
     * user, and UserAccount.lang is used if reading it throws.
     */
    override fun attachBaseContext(base: Context?) {
        val langTag = if (base != null) {
            try {
                Betsim.app.userLoggedIn.lang
            } catch (e: Exception) {
                UserAccount.lang
            }
        } else {
            return super.attachBaseContext(base)
        }

        // attachBaseContext runs before onCreate, so the layout inflated there already uses the
        // context wrapped with this language.
        val newBase = ContextWrapperLocale.wrap(base, Locale(langTag))
        super.attachBaseContext(newBase)
    }
}
