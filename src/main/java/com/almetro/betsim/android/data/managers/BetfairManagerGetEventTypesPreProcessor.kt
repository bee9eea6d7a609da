/*
 * Drops event types whose eventCount is zero and sorts the rest by EventType's natural ordering,
 * returning a new list.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.EventType

internal object BetfairManagerGetEventTypesPreProcessor : (ArrayList<EventType>) -> ArrayList<EventType> {

    override fun invoke(eventTypes: ArrayList<EventType>): ArrayList<EventType> {
        val finalEventTypes = arrayListOf<EventType>()
        eventTypes.forEach { eventType ->
            if (eventType.eventCount != 0) {
                finalEventTypes.add(eventType)
            }
        }
        finalEventTypes.sort()
        return finalEventTypes
    }
}
