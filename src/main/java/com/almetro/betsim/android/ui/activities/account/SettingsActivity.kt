/*
 * Shows the user's language, timezone, odds format and input type, and lets each one be changed
 * through a single-choice dialog or the bank be reset after a confirmation. Taps arrive through
 * the public onClick methods, and each dialog passes the chosen value to SettingsViewModel.
 * Results come back through the callbacks registered in onResponse, which close the loader and
 * then re-render the screen, restart the activity or show a notice. All four selectors share one
 * AlertDialog.Builder created in onViews, so onViews must run before any dialog can open.
 */
package com.almetro.betsim.android.ui.activities.account

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.config.data.Language
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.helpers.Interstitial
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.viewmodel.SettingsViewModel

@RequireViewModel(SettingsViewModel::class)
class SettingsActivity: BaseActivity<SettingsViewModel>(
    R.layout.content_settings,
    R.id.menu_main_item_settings,
    R.string.ui_item_menu_settings
) {

    /**
     * Each selector overwrites the items and title on this builder before calling create(), so the
     * Cancel button set once in onViews appears in every dialog.
     */
    private lateinit var alertDialogBuilder: AlertDialog.Builder;

    override fun onViews() {

        alertDialogBuilder = AlertDialog.Builder(this);
        alertDialogBuilder.setNegativeButton(R.string.ui_action_cancel) {
            di, _ -> di.dismiss()
        }

        renderSettingsData();
    }

    override fun onListeners() {}

    override fun onResponse() {
        // A language change restarts the whole activity, while every other setting change only
        // re-renders the rows. The two reset outcomes each close the loader that
        // onClickActionResetBank opened.
        viewModel.onChangeUserLang { onChangeUserLang() };
        viewModel.onChangeUserSettings { onChangeSettings() };
        viewModel.onFailureResetUserBank { onFailureResetUserBank() };
        viewModel.onSuccessResetUserBank { onSuccessUserResetBank() }
    }

    private fun renderSettingsData() {

        // The input type is read from the settings object, while the other three values come from
        // separate getters on the view model.
        val userSettings = viewModel.getUserSettings();
        val language: TextView = findViewById(R.id.setting_language_value);
        language.text = Language.getName(this, viewModel.getLang());

        val timezone: TextView = findViewById(R.id.setting_timezone_value);
        timezone.text = DateUtil.getDisplayNameTimeZone(viewModel.getTimezone());

        val oddsType: TextView = findViewById(R.id.setting_odds_type_value);
        oddsType.text = Odds.getNameType(this, viewModel.getOddsType(), viewModel.getLang());

        val inputType: TextView = findViewById(R.id.setting_input_type_value);
        inputType.text = InputType.getNameType(this, userSettings.inputType, viewModel.getLang());
    }

    private fun onChangeUserLang() {
    dismissDialogLoader();
    // Starts this activity again with its own intent so the screen is rebuilt in the newly chosen
    // language, in place of this one.
    startActivity(intent);
    finish();
    }

    private fun onChangeSettings() {
        dismissDialogLoader();
        // Re-reads all four values, so any setting change refreshes every row and not only the one
        // that changed.
        renderSettingsData();
    }

    private fun onSuccessUserResetBank() {

        // The loader stays on screen until the interstitial's callback runs, and the success modal
        // appears only after that.
        val interstitial = Interstitial(this);
        interstitial.show {
            dismissDialogLoader();
            Notify.modal(
                getString(R.string.ui_label_warning),
                getString(R.string.msg_modal_title_reset_bank),
                this
            );
        }
    }

    private fun onFailureResetUserBank() {
        // The activity does not retry, so the user has to tap reset again.
        showToast(R.string.msg_error_system_request_try_again);
        dismissDialogLoader();
    }

    fun onClickSettingLanguage(view: View): Unit {
        showDialogLanguageSelector();
    }

    fun onClickSettingTimeZone(view: View): Unit {
        showDialogTimezoneSelector();
    }

    fun onClickSettingOddsType(view: View): Unit {
        showDialogOddsTypeSelector();
    }

    fun onClickSettingInputType(view: View): Unit {
        showDialogInputTypeSelector();
    }

    fun onClickActionResetBank(view: View) {

        // The cast throws if the bank_init config value is not a Number. The value feeds both the
        // plural choice and the formatted amount below.
        val resetBankValue = (viewModel.getConfig("bank_init") as Number).toLong();

        Notify.modalConfirm(
            this,
            getString(R.string.msg_modal_confirm_title_action_reset_bank),
            String.format(
                    getString(R.string.msg_modal_confirm_description_action_reset_bank),
                    resources.getQuantityString(
                        R.plurals.currency_value,
                        resetBankValue.toInt(),
                        Util.formatValue(resetBankValue)
                    )
            ),
            callbackConfirm = {
                showDialogLoader();
                viewModel.resetUserBank();
            }
        )
    }

    private fun showDialogLanguageSelector() {

        val languages = Language.getListName(this);
        val languagesCodes = Language.getList();

        // The checked row comes from indexOf. If the current code is not in the list, the result
        // is -1 and no row starts checked. The same index is used to read languagesCodes, so both
        // lists must be in the same order.
        alertDialogBuilder.setSingleChoiceItems(languages, languagesCodes.indexOf(viewModel.getLang())) {
            di, index ->

            val langSelected = languagesCodes[index];
            di.dismiss();
            // Only the language and timezone dialogs show the loader. The odds and input type
            // dialogs call the view model without one.
            showDialogLoader();
            viewModel.updateUserLang(langSelected);
        };

        alertDialogBuilder.setTitle(R.string.ui_setting_language);
        alertDialogBuilder.create().show();
    }

    private fun showDialogTimezoneSelector() {

        val timezones = DateUtil.getTimeZones();
        alertDialogBuilder.setSingleChoiceItems(timezones, timezones.indexOf(viewModel.getTimezone())) {
            di, index ->

            val timezone = timezones[index];
            di.dismiss();
            showDialogLoader();
            viewModel.updateUserTimezone(timezone);
        };

        alertDialogBuilder.setTitle(R.string.ui_setting_time_zone);
        alertDialogBuilder.create().show();
    }

    private fun showDialogOddsTypeSelector() {

        val oddsTypes = Odds.getListName(this, viewModel.getLang());
        val oddsTypeValues = Odds.getList();

        // The preselection compares the enum name exactly against the list values. The chosen
        // entry, by contrast, is upper-cased before valueOf, which throws if no constant has that
        // name.
        alertDialogBuilder.setSingleChoiceItems(oddsTypes, oddsTypeValues.indexOf(viewModel.getOddsType().name)) {
            di, index ->

            val typeNameSelected = oddsTypeValues[index].toUpperCase();
            val oddsType = Odds.Type.valueOf(typeNameSelected);
            di.dismiss();
            viewModel.updateUserOddsType(oddsType);
        };

        alertDialogBuilder.setTitle(R.string.ui_setting_odds_type);
        alertDialogBuilder.create().show();
    }

    private fun showDialogInputTypeSelector() {

        val inputTypes = InputType.getListName(this, viewModel.getLang());
        val inputTypeValues = InputType.getList();
        val userSettings = viewModel.getUserSettings();

        alertDialogBuilder.setSingleChoiceItems(inputTypes, inputTypeValues.indexOf(userSettings.inputType.name)) {
            di, index ->

            val typeNameSelected = inputTypeValues[index].toUpperCase();
            // This uses the same mapping as the odds dialog: the list entry is upper-cased and
            // must match an Option constant name.
            val inputType = InputType.Option.valueOf(typeNameSelected);
            di.dismiss();
            viewModel.updateSettingInputType(inputType);
        };

        alertDialogBuilder.setTitle(R.string.ui_setting_input_type);
        alertDialogBuilder.create().show();
    }
}
