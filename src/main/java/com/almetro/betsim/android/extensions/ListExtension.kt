/*
 * Writes the chosen sort attribute onto every element, then returns a new sorted list.
 */
package com.almetro.betsim.android.extensions

import com.almetro.betsim.android.data.network.models.betfair.EventType

fun List<EventType>.sortBy(attribute: EventType.SortBy): List<EventType> {
    for (eventType in this) {
        eventType.sortBy = attribute
    }
    return this.sorted()
}
