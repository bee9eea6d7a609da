/*
 * Matches an event key by id with a linear scan, so equal ids count even when the keys differ
 * otherwise.
 */
package com.almetro.betsim.android.extensions

import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.user.UserBetSelection

fun MutableMap<Event, UserBetSelection>.containsEvent(event: Event): Boolean {
    for (entry in entries) {
        if (entry.key.id == event.id)
            return true
    }
    return false
}
