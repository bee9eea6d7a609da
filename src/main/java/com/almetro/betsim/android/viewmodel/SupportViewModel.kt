/*
 * Fetches the support FAQ topics through the admin manager and keeps the result in a LiveData,
 * where null marks a failed request. A list that comes through is passed to the callback set by
 * onResponseTopicFaqs.
 */
package com.almetro.betsim.android.viewmodel

import androidx.lifecycle.MutableLiveData
import com.almetro.betsim.android.extensions.on
import com.almetro.betsim.android.lib.admin.support.TopicFAQ
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity

class SupportViewModel(activity: ControllerApplicationActivity) : BaseViewModel(activity) {
    private val liveDataTopicFaqs = MutableLiveData<List<TopicFAQ>>()
    /**
     * Until onResponseTopicFaqs sets a callback this is a no-op, so a list delivered before then
     * reaches no one.
     */
    private var onCallbackTopicFaqs: ((List<TopicFAQ>) -> Unit) = {}

    fun requestGetTopicFaqs () {
        adminManager.getSupportTopicFAQs (activity,
            callbackSuccess = {
                liveDataTopicFaqs.value = it
            },
            callbackFailure = { liveDataTopicFaqs.value = null })

        // a null value (request failed) triggers a new request
        liveDataTopicFaqs.on(activity,
            callbackTryAgain = { requestGetTopicFaqs() },
            onComplete = { onCallbackTopicFaqs(it) })
    }

    fun onResponseTopicFaqs (onCallback: (List<TopicFAQ>) -> Unit) { this.onCallbackTopicFaqs = onCallback }
}
