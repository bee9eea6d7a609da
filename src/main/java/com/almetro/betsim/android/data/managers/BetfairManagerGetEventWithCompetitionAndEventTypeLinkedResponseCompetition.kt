/*
 * Attaches the received Competition to the event held in the shared Ref, then asks
 * BetfairManager.getEventType for the event type by id, with responseEventType handling the result
 * and callbackFailure handling errors.
 */
package com.almetro.betsim.android.data.managers

import androidx.lifecycle.LifecycleOwner
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import kotlin.jvm.internal.Ref

internal class BetfairManagerGetEventWithCompetitionAndEventTypeLinkedResponseCompetition(
    private val resultEvent: Ref.ObjectRef<Event>,
    private val owner: LifecycleOwner,
    private val eventTypeId: Int,
    private val responseEventType: (EventType) -> Unit,
    private val callbackFailure: () -> Unit
) : (Competition) -> Unit {

    override fun invoke(competition: Competition) {
        // If the Ref is still empty, the competition is discarded, but the event-type lookup below
        // still runs.
        resultEvent.element?.apply {
            this.competition = competition
        }

        BetfairManager.getEventType(
            owner,
            eventTypeId,
            responseEventType,
            callbackFailure
        )
    }
}
