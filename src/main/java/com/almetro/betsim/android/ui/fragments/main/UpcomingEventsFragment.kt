/*
 * Shows upcoming events in a vertical list with native ads mixed in, and removes events whose date
 * has passed. Setup runs in order: onViews builds the adapter, onListener waits for a native ad
 * load callback before requesting events, and onResponse passes the reply to loadEvents.
 * loadEvents places ads from the shared ads list, removing each one it uses, then starts a
 * 30-second timer. Each tick runs on the UI thread, drops past events, refreshes the count in the
 * title and redraws the list; onStop cancels the timer.
 */
package com.almetro.betsim.android.ui.fragments.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.NativeAd
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.adapters.UpcomingEventAdapter
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.interfaces.OnClickEventListener
import com.almetro.betsim.android.ui.listeners.AdNativeLoaded
import com.almetro.betsim.android.viewmodel.BetfairViewModel

import java.util.Timer
import java.util.TimerTask

import jp.wasabeef.recyclerview.animators.LandingAnimator

@RequireViewModel(BetfairViewModel::class)
class UpcomingEventsFragment: BaseFragment<BetfairViewModel>() {
    /**
     * Assigned only in onViews, and only when the recycler view is found; onListener and the timer
     * read it, so without that view they throw UninitializedPropertyAccessException.
     */
    lateinit var adapterEvents: UpcomingEventAdapter
    /**
     * Loaded native ads waiting for a slot; includeAdOnItems takes them from the end and removes
     * them, so an ad placed in one list is not placed again.
     */
    var ads: ArrayList<NativeAd> = ArrayList()
    /**
     * Holds the single running countdown, so it can be cancelled before a replacement is made and
     * in onStop.
     */
    private var timer: Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upcoming_events, container, false)
    }

    override fun onViews() {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerview_upcoming_events) != null) {
            showLoader()
            adapterEvents = UpcomingEventAdapter(baseActivity)
            this.requireView().findViewById<RecyclerView>(R.id.recyclerview_upcoming_events)?.adapter = adapterEvents
            this.requireView().findViewById<RecyclerView>(R.id.recyclerview_upcoming_events)?.setHasFixedSize(true)
            this.requireView().findViewById<RecyclerView>(R.id.recyclerview_upcoming_events)?.itemAnimator = LandingAnimator()
            this.requireView().findViewById<RecyclerView>(R.id.recyclerview_upcoming_events)?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }
    }

    override fun onListener() {
        // Events are requested from inside the ad callback even when it delivers null, so a loaded
        // ad is already in ads by the time the request goes out.
        AdNativeLoaded(baseActivity) { ad ->
            if (ad != null) { ads.add(ad as NativeAd) }
            viewModel.requestGetUpcomingEvents()
        }
        adapterEvents.setOnClickItemListener(object : OnClickEventListener {
            override fun onClick(event: Event) { intentEventActivity(event) }
        })
    }

    override fun onResponse() {
        viewModel.onResponseEvents {
            loadEvents(it)
            // The count comes from the events in the reply, so ads never add to the title.
            setTitle(it.size)
        }
    }

    private fun loadEvents(events: List<Event>) {
        // On this path hideLoader is not called and no timer is started.
        if (events.isEmpty()) showLayoutNotData()
        else {
            adapterEvents.setItems(ArrayList(includeAdOnItems(events)))
            initializeHandlerTimerCountDown()
            hideLoader()
        }
    }

    internal fun setTitle(countEvents: Int) {
        val titleTextView = this.requireView().findViewById<TextView>(R.id.title_upcoming_events)
        // getQuantityString uses countEvents to pick the plural form, and the second countEvents
        // fills the format argument in that string.
        titleTextView?.text = baseActivity.resources.getQuantityString(R.plurals.ui_msg_events_upcoming, countEvents, countEvents)
    }

    private fun intentEventActivity(event: Event) {
        val intent = Intent(baseActivity, EventActivity::class.java)
        // EventActivity receives the event together with its event type and competition, under
        // these keys.
        intent.putExtra("event", event)
        intent.putExtra("eventType", event.eventType)
        intent.putExtra("competition", event.competition)
        baseActivity.startActivity(intent)
    }

    // Inserts one pending native ad before every OFFSET_AD-th event
    private fun includeAdOnItems(events: List<Event>): List<Any>{
        val itemsWithAds = ArrayList<Any>()
        events.forEachIndexed { indexEvent, event ->
            if ((indexEvent + 1) % OFFSET_AD == 0) {
                // takeIf skips the slot when ads is empty, so the event is still added, just
                // without an ad before it.
                ads.lastIndex.takeIf { index -> index >= 0 }?.let { itemsWithAds.add(ads.removeAt(it)) }
            }
            itemsWithAds.add(event)
        }
        return itemsWithAds
    }

    // region HandlerTimerCountDown

    private fun initializeHandlerTimerCountDown() {
        // In milliseconds; used as both the first delay and the repeat period, so the first check
        // runs 30 seconds after scheduling.
        val periodTime: Long = 30000
        // A newer reply replaces the running timer.
        timer?.cancel()
        timer = Timer()

        timer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask.run executes on the Timer's own background thread, and the adapter and
                // views may only be changed on the UI thread.
                baseActivity.runOnUiThread {
                    adapterEvents.events.forEach {
                        // An event is removed once its date is earlier than the current moment
                        // from a new DateUtil.
                        if (it.date.beforeDate(DateUtil())) {
                            adapterEvents.removeItem(it)
                        }
                    }
                    setTitle(adapterEvents.events.size)
                    adapterEvents.notifyDataSetChanged()
                }
            }
        }, periodTime, periodTime)
    }

    override fun onStop() {
        super.onStop()
        // The next start asks for the events again, and their reply starts a new timer.
        timer?.cancel()
    }

    // endregion

    companion object {
        private const val OFFSET_AD = 8
    }

}
