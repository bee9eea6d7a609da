/*
 * Stores the received event in the shared Ref so that later steps can add to it, then requests the
 * competition by event-type id and competition id, with responseCompetition handling the result.
 */
package com.almetro.betsim.android.data.managers

import androidx.lifecycle.LifecycleOwner
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import kotlin.jvm.internal.Ref

internal class BetfairManagerGetEventWithCompetitionAndEventTypeLinkedResponseEvent(
    private val resultEvent: Ref.ObjectRef<Event>,
    private val owner: LifecycleOwner,
    private val eventTypeId: Int,
    private val competitionId: Int,
    private val responseCompetition: (Competition) -> Unit,
    private val callbackFailure: () -> Unit
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        // This must happen before getCompetition, because the competition and event-type steps
        // read this same Ref.
        resultEvent.element = event

        BetfairManager.getCompetition(
            owner,
            eventTypeId,
            competitionId,
            responseCompetition,
            callbackFailure
        )
    }
}
