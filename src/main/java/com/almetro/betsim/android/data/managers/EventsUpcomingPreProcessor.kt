/*
 * Prepares upcoming events by marking every event OPEN, keeping only those whose date is not
 * before a new DateUtil, and sorting what remains.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.utils.DateUtil

internal object EventsUpcomingPreProcessor : (ArrayList<Event>) -> ArrayList<Event> {
    override fun invoke(events: ArrayList<Event>): ArrayList<Event> {
        val list = ArrayList<Event>()
        events.forEach { e: Event ->
            e.status = Event.Status.OPEN
            if (!e.date.beforeDate(DateUtil())) list.add(e)
        }
        // The sort uses Event's own natural ordering.
        list.sort()
        return list
    }
}
