package com.almetro.betsim.android.ui.listeners

import android.view.MotionEvent
import com.github.amlcurran.showcaseview.OnShowcaseEventListener
import com.github.amlcurran.showcaseview.ShowcaseView

/**
 * Listener that invokes a callback when an onboarding experience view is hidden.
 */
class ShowcaseViewOnHide(val onViewHide: () -> Unit): OnShowcaseEventListener {
    override fun onShowcaseViewDidHide(p0: ShowcaseView?) {
    }

    /**
     * Fires when hiding starts, not after it finishes. The did-hide, show and blocked-touch events
     * are ignored.
     */
    override fun onShowcaseViewHide(p0: ShowcaseView?) {
        onViewHide()
    }

    override fun onShowcaseViewShow(p0: ShowcaseView?) {
    }

    override fun onShowcaseViewTouchBlocked(p0: MotionEvent?) {
    }
}
