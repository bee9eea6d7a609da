/*
 * Marks each event IN_PLAY, keeps only those for which inStatusDetermineBets() is false, and
 * returns them sorted in a new list.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Event

internal object BetfairManagerGetEventsInPlayPreProcessor : (ArrayList<Event>) -> ArrayList<Event> {

    override fun invoke(events: ArrayList<Event>): ArrayList<Event> {
        val finalEvents = arrayListOf<Event>()
        events.forEach {
            // The status is set before the check so that the check sees IN_PLAY, and it is set on
            // dropped events too.
            it.status = Event.Status.IN_PLAY
            if (!it.inStatusDetermineBets()) {
                finalEvents.add(it)
            }
        }
        finalEvents.sort()
        return finalEvents
    }
}
