/*
 * Base for fragments that casts the host to BaseActivity, builds a view model from the class named
 * in @RequireViewModel, and reads a profit-mask flag from its config. After the activity is
 * created, it finds three views by tag. On each start it calls onViews, onListener and onResponse
 * in that order. The loader helpers then switch which of those three views is shown.
 */
package com.almetro.betsim.android.ui.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

abstract class BaseFragment<ViewModelType : BaseViewModel> : Fragment() {
    protected lateinit var baseActivity: BaseActivity<*>

    protected lateinit var viewModel: ViewModelType
    protected var progressBar: View? = null
    protected var contentViewList: View? = null
    protected var configIsShowMaskInProfit: Boolean = true
    protected var layoutNotData: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initializeViewModel, because the view model constructor receives this
        // activity; a host that is not a BaseActivity throws here.
        baseActivity = activity as BaseActivity<*>

        initializeViewModel()
        // The cast fails if the config value is not a Boolean.
        configIsShowMaskInProfit = viewModel.getConfig("show_mask_in_profit") as Boolean
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A tag missing from the layout leaves its field null, and the show and hide helpers then
        // skip that view.
        progressBar = view?.findViewWithTag("progressBar")
        contentViewList = view?.findViewWithTag("contentViewList")
        layoutNotData = view?.findViewWithTag("layoutNotData")
    }

    override fun onStart() {
        super.onStart()
        // onStart can run more than once, so these hooks run again each time the fragment returns
        // to the started state.
        onViews()
        onListener()
        onResponse()
    }

    fun showDialogLoader() {
        baseActivity.showDialogLoader()
    }

    fun dismissDialogLoader() {
        baseActivity.dismissDialogLoader()
    }

    abstract fun onViews()

    abstract fun onListener()

    abstract fun onResponse()

    fun getBaseActivity(): ControllerApplicationActivity {
        return baseActivity
    }

    fun showToast(message: Int) {
        getBaseActivity().showToast(message)
    }

    // Builds the view model class named by @RequireViewModel through its first constructor.
    private fun initializeViewModel() {
        // Keeps a view model that is already assigned instead of building a new one.
        if (this::viewModel.isInitialized) return

        viewModel = (javaClass.getAnnotation(RequireViewModel::class.java)
                ?: throw Exception("No such RequireViewModel annotation")).value.constructors.first().call(
                getBaseActivity()) as ViewModelType
    }

    /**
     * Each helper shows exactly one of the three views: showLoader shows the progress bar,
     * hideLoader shows the content list, and showLayoutNotData shows the empty layout.
     */
    protected fun showLoader() {
        progressBar?.visible()
        contentViewList?.gone()
        layoutNotData?.gone()
    }

    protected fun hideLoader() {
        progressBar?.gone()
        contentViewList?.visible()
        layoutNotData?.gone()
    }

    protected fun showLayoutNotData() {
        progressBar?.gone()
        contentViewList?.gone()
        layoutNotData?.visible()
    }

    fun isInitApp(): Boolean {
        return getBaseActivity().isInitApp(getBaseActivity())
    }
}
