/*
 * Builds an AlertDialog through a shared builder and ties it to a view model. onCreate casts the
 * host activity, creates a non-cancelable builder and instantiates the view model named by the
 * subclass's RequireViewModel annotation. onCreateDialog then lets the subclass fill the builder
 * through onViews, onListener and onLiveData, creates the dialog and calls onCreated. The layout
 * and button helpers only take effect if called before the builder creates the dialog, and the
 * enable helpers do nothing until then.
 */
package com.almetro.betsim.android.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

abstract class BaseDialogFragment<ViewModelType: BaseViewModel> : DialogFragment() {
    protected lateinit var alertDialog: AlertDialog

    /**
     * Both callbacks default to no-ops, so the execute methods can run even when no setter was
     * called.
     */
    private var callbackConfirm: () -> Unit = {}
    private var callbackCancel: () -> Unit = {}

    protected lateinit var builder: AlertDialog.Builder
    protected lateinit var viewModel: ViewModelType

    protected lateinit var baseActivity: BaseActivity<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a BaseActivity or this cast throws; getBaseActivity further needs a
        // ControllerApplicationActivity.
        baseActivity = activity as BaseActivity<*>
        builder = AlertDialog.Builder(this.baseActivity)
        builder.setCancelable(false)
        // Must run after baseActivity is set, because the view model constructor receives
        // getBaseActivity().
        initializeViewModel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        onViews()
        onListener()
        onLiveData()

        // Builder changes made after this line do not reach alertDialog, so the hooks above must
        // do all the setup.
        alertDialog = builder.create()

        onCreated()

        return alertDialog
    }

    abstract fun onViews()

    abstract fun onListener()

    abstract fun onLiveData()

    open fun onCreated() {}

    fun setCallbackConfirm(callback: () -> Unit){
        callbackConfirm = callback
    }

    protected fun executeCallbackConfirm(){
       callbackConfirm()
    }

    fun setCallbackCancel(callback: () -> Unit){
        callbackCancel = callback
    }

    protected fun executeCallbackCancel(){
        callbackCancel()
    }

    protected fun getBaseActivity() = baseActivity as ControllerApplicationActivity

    protected fun showToast(@StringRes message: Int) = getBaseActivity().showToast(message)

    protected fun showDialogLoader() = baseActivity.showDialogLoader()

    protected fun dismissDialogLoader() = baseActivity.dismissDialogLoader()

    // Builds the view model declared by the subclass's @RequireViewModel annotation
    private fun initializeViewModel(){
        // Keeps an existing instance if onCreate runs again on the same fragment object.
        if (::viewModel.isInitialized) return

        val requiresViewModel : RequireViewModel = (this::class.java).getAnnotation(RequireViewModel::class.java) ?:
                throw Exception("No such RequireViewModel annotation")

        // Takes the first constructor that Kotlin reflection lists and passes the activity as its
        // only argument. A class whose first constructor needs other parameters fails here.
        this.viewModel = (requiresViewModel.value.constructors.first().call(getBaseActivity())) as ViewModelType
    }

    /**
     * The tag is the simple class name, so two dialogs of the same class share one tag.
     */
    fun show(fragmentManager: FragmentManager) = this.show(fragmentManager, this::class.simpleName)

    fun closeDialog(){
        // Throws if called before onCreateDialog has assigned alertDialog.
        this.alertDialog.cancel()
    }

    protected fun setLayout(layout: View){
        this.builder = this.builder.setView(layout)
    }

    protected fun setCallbackConfirmButton(onCallbackConfirm: () -> Unit){
        this.builder = builder.setPositiveButton(R.string.ui_action_accept) { _, _ ->
            onCallbackConfirm()
        }
    }

    protected fun setCallbackCancelButton(onCallbackCancel: () -> Unit){
        this.builder = builder.setNegativeButton(R.string.ui_action_cancel) { _, _ ->
            closeDialog()
            // The dialog is cancelled before the caller's callback runs.
            onCallbackCancel()
        }
    }

    fun setEnableConfirmButton(enable: Boolean){
        if (!::alertDialog.isInitialized) return
        // getButton can return null before the dialog is shown; the ?. then skips the change.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = enable
    }

    fun setEnableCancelButton(enable: Boolean){
        if (!::alertDialog.isInitialized) return
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.isEnabled = enable
    }
}
