/*
 * Routes a LiveData result to a controller activity: null opens a try-again dialog that runs the
 * retry callback, anything else reaches onComplete.
 */
package com.almetro.betsim.android.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity

fun <Result> MutableLiveData<Result>.on(controller: ControllerApplicationActivity, callbackTryAgain: () -> Unit, onComplete: (Result) -> Unit) {
    // Skips registering when any observer exists, so repeated calls don't stack callbacks.
    if (hasObservers()) return
    this.observe(controller, Observer {
        // A null result means the request failed, so offer a retry
        if (it == null) {
            controller.showDialogTryAgain({
                callbackTryAgain()
            })
        } else
            onComplete(it)
    })
}

fun <Result> MutableLiveData<Result>.on(activity: AppCompatActivity, callbackTryAgain: () -> Unit, onComplete: (Result) -> Unit) {
    // Other activity types get no observer at all.
    if (activity is ControllerApplicationActivity)
        on(activity, callbackTryAgain, onComplete)
}
