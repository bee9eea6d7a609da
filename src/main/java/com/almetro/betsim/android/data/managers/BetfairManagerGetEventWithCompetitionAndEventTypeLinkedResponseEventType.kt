/*
 * Sets the event type on the event held in the shared Ref and passes that event to
 * callbackSuccess.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import kotlin.jvm.internal.Ref

internal class BetfairManagerGetEventWithCompetitionAndEventTypeLinkedResponseEventType(
    private val resultEvent: Ref.ObjectRef<Event>,
    private val callbackSuccess: (Event) -> Unit
) : (EventType) -> Unit {

    override fun invoke(eventType: EventType) {
        resultEvent.element?.apply {
            this.eventType = eventType
        }

        // If the Ref is still empty, a fresh Event() is delivered instead, so callbackSuccess
        // always receives a non-null event.
        callbackSuccess(
            resultEvent.element ?: Event()
        )
    }
}
