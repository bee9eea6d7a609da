package com.almetro.betsim.android.ui.interfaces

/**
 * Interface that defines actions and callback methods for showing and dismissing the app loader.
 */
interface LoaderActionHook {
    /**
     * Shows the app loader.
     */
    fun show()

    /**
     * Dismisses the app loader.
     */
    fun dismiss()
}
