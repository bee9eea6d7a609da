/*
 * Builds the support screen: an HTML-formatted description, then one tappable row per FAQ topic
 * fetched through SupportViewModel. onViews shows the progress bar and requests the topics. The
 * callback registered in onResponse inflates the rows into content_topics and hides the bar.
 * Tapping a row opens FAQActivity with that topic, unless the topic has no questions.
 */
package com.almetro.betsim.android.ui.activities.support

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.admin.support.TopicFAQ
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.viewmodel.SupportViewModel
import kotlinx.android.synthetic.main.content_support.*

@RequireViewModel(SupportViewModel::class)
class SupportActivity: BaseActivity<SupportViewModel>(R.layout.content_support, R.id.menu_main_item_support, R.string.ui_item_menu_support) {

    // region Life Cycle

    override fun onViews() {
        // Util.getHtmlString turns the markup in the string resource into styled text.
        msg_description.text = Util.getHtmlString(getString(R.string.msg_support_description))
        showProgressBar()
        viewModel.requestGetTopicFaqs()
    }

    override fun onResponse() {
        // View Models
        viewModel.onResponseTopicFaqs { topics -> loadTopics(topics) }
    }

    override fun onListeners() {

    }

    // endregion

    // region Load Data

    private fun loadTopics(topics: List<TopicFAQ>) {
        for (topic in topics) {
            // Inflated with a null parent, so the row's root layout parameters from XML are
            // dropped and addView gives it the container's defaults.
            val viewTopic = layoutInflater.inflate(R.layout.item_support_topic, null)
            viewTopic.findViewById<TextView>(R.id.topic_title).text = topic.name
            val storageRef = topic.imageRef
            // Each row starts its own image load from its topic's storage reference.
            LoadImageFromRefFirebaseTask(viewTopic.findViewById<ImageView>(R.id.topic_image), storageRef).execute()
            // The lambda captures this iteration's topic, so each row opens its own topic.
            viewTopic.setOnClickListener { intentFAQActivity(topic) }
            // Rows are appended without clearing content_topics first.
            content_topics.addView(viewTopic)
        }
        // Runs after every row has been added, and also when the topic list is empty.
        hideProgressBar()
    }

    private fun intentFAQActivity(topic: TopicFAQ) {
        // A topic with no questions shows a toast instead of opening an empty FAQ screen.
        if(topic.items.size == 0) {
            showToast(R.string.msg_not_info_topic_faqs)
            return
        }
        val intent = Intent(this, FAQActivity::class.java)
        intent.putExtra("topic", topic)
        // The items also go separately under "itemsFaq", but FAQActivity reads them from the topic
        // itself.
        intent.putExtra("itemsFaq", topic.items)
        startActivity(intent)
    }

    // endregion

    // region Show | Hide

    private fun showProgressBar() {
        progressbar_bet_simple.visible()
    }

    private fun hideProgressBar() {
        progressbar_bet_simple.gone()
    }

    // endregion
}
