/*
 * Shows a dialog where the user edits first name, last name and email, prefilled with the data the
 * view model returns. The form is inflated inside the getUserBasicData callback, so dialogLayout
 * exists only after that callback has run. The listeners in onListener look up their buttons and
 * fields in that layout. Pressing update validates all three fields, closes the form, shows the
 * loader and passes the raw field text to the view model. The response observed in onLiveData
 * dismisses the loader and fires the confirm callback.
 */
package com.almetro.betsim.android.ui.dialogs

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.viewmodel.dialog.EditProfileDialogFragmentViewModel

@RequireViewModel(EditProfileDialogFragmentViewModel::class)
class EditProfileDialog : BaseDialogFragment<EditProfileDialogFragmentViewModel>() {

    /**
     * Instance of dialog main container inflated from resources
     */
    lateinit var dialogLayout: View

    /**
     * Bind views to controller
     */
    override fun onViews() {
        // The form is built only when the view model hands back the current name, last name and
        // email, so the fields open filled rather than empty.
        viewModel.getUserBasicData { name, lastname, email ->
            inflateForm(name, lastname, email)
        }
    }

    /**
     * Bind listeners to controller
     */
    override fun onListener() {
        // Reading dialogLayout here requires inflateForm to have run first; an unassigned lateinit
        // throws on access.
        dialogLayout.findViewById<Button>(R.id.action_cancel).setOnClickListener {
            closeDialog()
        }
        dialogLayout.findViewById<Button>(R.id.action_update).setOnClickListener {
            val userName = dialogLayout.findViewById<EditText>(R.id.user_name)
            val userLastName = dialogLayout.findViewById<EditText>(R.id.user_lastname)
            val userEmail = dialogLayout.findViewById<EditText>(R.id.user_email)

            // validateForm sets an error on every invalid field before returning false, so a
            // failed check leaves the dialog open with those messages and sends nothing.
            if (!validateForm(userName, userLastName, userEmail)) {
                return@setOnClickListener;
            } else {
                // The loader appears only after validation passes; onLiveData dismisses it when
                // the update response arrives.
                closeDialog()
                showDialogLoader()
                viewModel.requestUpdateUserBasicData(
                    userName.text.toString(),
                    userLastName.text.toString(),
                    userEmail.text.toString()
                )
            }
        }
    }

    override fun onLiveData() {
        viewModel.onResponseUpdateUserProfile {
            dismissDialogLoader()
            executeCallbackConfirm()
        }
    }

    /**
     * Inflates the form layout and fills it with the current user data
     */
    @SuppressLint("InflateParams")
    private fun inflateForm(name: String, lastname: String, email: String) {
        // A null parent is passed because the view becomes the dialog's content through setLayout
        // rather than being attached to a container.
        dialogLayout = baseActivity.layoutInflater.inflate(R.layout.dialog_edit_profile, null)
        dialogLayout.findViewById<EditText>(R.id.user_name).setText(name)
        dialogLayout.findViewById<EditText>(R.id.user_lastname).setText(lastname)
        dialogLayout.findViewById<EditText>(R.id.user_email).setText(email)
        setLayout(dialogLayout)
    }

    @SuppressLint("StringFormatInvalid")
    private fun validateForm(name: EditText, lastname: EditText, email: EditText): Boolean {
        var status = true
        // Each error message is the shared invalid-input format string with the field's hint
        // filled in, so the message names its own field.
        val template: (CharSequence) -> String = { hint ->
            String.format(
                baseActivity.resources.getString(R.string.msg_error_format_input_invalid),
                hint
            )
        }

        // A name must pass isName and be at least 4 characters: "Ann" fails on length whatever
        // isName says, "Anna" then depends on isName alone. There is no early return, so each bad
        // field gets its own error.
        if (!Util.Validator.isName(name.text) || name.length() < 4) {
            name.error = template.invoke(name.hint)
            status = false
        }

        if (!Util.Validator.isName(lastname.text) || lastname.length() < 4) {
            lastname.error = template.invoke(lastname.hint)
            status = false
        }

        // Email has no length rule; only isEmail decides.
        if (!Util.Validator.isEmail(email.text)) {
            email.error = template.invoke(email.hint)
            status = false
        }

        return status
    }

}
