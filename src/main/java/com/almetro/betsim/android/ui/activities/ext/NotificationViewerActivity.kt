/*
 * Shows a notification from values passed in the launching intent, either as a title and
 * description or as a picture loaded from a URL. onViews copies the extras into fields and hides
 * the title view when no title was sent. When an image URL is present, it swaps the text and icon
 * for the image view and keeps a loader dialog up while the picture loads.
 */
package com.almetro.betsim.android.ui.activities.ext

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromUrlTask
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel
import kotlinx.android.synthetic.main.content_notification_viewer.*

@RequireViewModel(BaseViewModel::class)
class NotificationViewerActivity : BaseActivity<BaseViewModel>(R.layout.content_notification_viewer) {

    // Getter renamed so it does not clash with Activity.getTitle()
    @get:JvmName("getNotificationTitle")
    var title: String? = null
    var description: String? = null
    // The three ids fall back to 0 when their extra is absent, so 0 means the value was not given.
    var competitionId: Int = 0
    var eventTypeId: Int = 0
    var eventId: Int = 0
    var imageUrl: String? = null

    override fun onViews() {
        title = intent.getStringExtra("title")
        description = intent.getStringExtra("description")
        imageUrl = intent.getStringExtra("imageUrl")
        eventTypeId = intent.getIntExtra("event_type_id", 0)
        competitionId = intent.getIntExtra("competition_id", 0)
        eventId = intent.getIntExtra("event_id", 0)

        if (title != null) {
            notify_title.text = title
        } else {
            notify_title.gone()
        }

        notify_description.text = description

        // A URL takes precedence, so the description set just above is hidden and only the image
        // is shown.
        if (imageUrl != null) {
            notify_description.gone()
            notify_icon.gone()
            notify_image.visible()
            // The dialog opened here is closed only by the completion callback passed to the task
            // below.
            showDialogLoader()
            LoadImageFromUrlTask(notify_image){ dismissDialogLoader() }.execute(imageUrl!!)
        }

        if (eventId != 0 && competitionId != 0){
            when (eventTypeId) {
            }
        }
    }

    override fun onListeners() {}
    override fun onResponse() {}
}
