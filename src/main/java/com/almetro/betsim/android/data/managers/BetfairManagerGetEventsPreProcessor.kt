/*
 * Links each event to the given event type and competition and marks as IN_PLAY any event whose
 * date falls before the current DateUtil(). It then drops events for which inStatusDetermineBets()
 * is true and returns the rest sorted in a new list.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.lib.utils.DateUtil

internal class BetfairManagerGetEventsPreProcessor(
    private val eventType: EventType,
    private val competition: Competition
) : (ArrayList<Event>) -> ArrayList<Event> {

    override fun invoke(events: ArrayList<Event>): ArrayList<Event> {
        val finalEvents = arrayListOf<Event>()
        events.forEach { event ->
            event.eventType = eventType
            event.competition = competition
            // A new DateUtil() is built for each event. Events that have not started keep their
            // existing status, because status is only raised here, never cleared.
            if (event.date.beforeDate(DateUtil())) {
                event.status = Event.Status.IN_PLAY
            }
            // This runs after the status update, so an event that started in the past is judged as
            // IN_PLAY.
            if (!event.inStatusDetermineBets()) {
                finalEvents.add(event)
            }
        }
        finalEvents.sort()
        return finalEvents
    }
}
