/*
 * Shows one FAQ topic passed in by SupportActivity: its title, its image loaded from a storage
 * reference, and its questions in an expandable list with the first group open. All the work is in
 * loadTopic, which runs from onViews. Any exception there, such as a missing "topic" extra failing
 * the non-null assignment, shows a system-error toast instead of crashing.
 */
package com.almetro.betsim.android.ui.activities.support

import android.widget.ImageView
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.lib.admin.support.TopicFAQ
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.adapters.FaqAdapter
import com.almetro.betsim.android.viewmodel.BaseViewModel
import kotlinx.android.synthetic.main.content_faq.*

@RequireViewModel(BaseViewModel::class)
class FAQActivity: BaseActivity<BaseViewModel>(R.layout.content_faq, R.id.menu_main_item_support, R.string.ui_item_menu_support) {

    // Filled from the intent inside loadTopic.
    lateinit var topic: TopicFAQ

    // region Life Cycle

    override fun onViews() {
        try {
            loadTopic()
        } catch (e: Exception) {
            showToast(R.string.msg_error_system_request)
        }
    }

    // No listeners or observers are registered, because the topic arrives complete in the intent.
    override fun onListeners() {

    }

    override fun onResponse() {

    }

    // endregion

    // region Methods

    fun loadTopic() {
        topic = intent.getParcelableExtra<TopicFAQ>("topic")
        topic_layout.findViewById<TextView>(R.id.topic_title).text = topic.name
        val storageRef = topic.imageRef
        LoadImageFromRefFirebaseTask(topic_layout.findViewById<ImageView>(R.id.topic_image), storageRef).execute()
        list_faqs.setAdapter(FaqAdapter(this, topic.items))
        // Opens the first question. SupportActivity only starts this screen for topics that have
        // items, so group 0 exists on that path.
        list_faqs.expandGroup(0)
    }

    // endregion
}
