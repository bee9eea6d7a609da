/*
 * Turns a multiple bet into a queue task payload. It starts from the base fields from Task, then
 * adds type, user, an index and a data map. That map holds the stake value, the bonus rate and one
 * entry per selected event.
 */
package com.almetro.betsim.android.data.network.models.firebase.queue

import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.user.UserBetSelection

class TaskBetMultiplePlace(userId: String,
                           val betMultiple: Bet.Multiple,
                           val userBetSelections: Map<Event, UserBetSelection> ) : Task() {
    val userId : String = userId

    override fun getData(): MutableMap<String, Any> {
        val mutableMap = super.getData()
        mutableMap["type"] = Task.Type.BET_PLACE_MULTIPLE.name.toLowerCase()
        mutableMap["user_id"] = userId
        // Same index format as simple placement; e.g. user "u1" gives "u1_bet_place", so both
        // placement task types share one index per user.
        mutableMap["index"] = userId + "_bet_place"
        mutableMap["data"] = mutableMapOf("value" to betMultiple.value,
                "bonus_rate" to betMultiple.bonus_rate,
                "_bets" to userBetSelections.map { (event, userBetSelection) -> mutableMapOf(
                        "event_id" to event.id,
                        "event_name" to event.name,
                        "event_date" to event.openDateTimeStamp,
                        "competition_id" to event.competition.id,
                        "competition_name" to event.competition.name,
                        "event_type_id" to event.eventType.id,
                        "market_id" to userBetSelection.market.id,
                        "market_name" to userBetSelection.market.name,
                        "selection_id" to userBetSelection.selection.id,
                        "selection_name" to userBetSelection.selection.name,
                        "fee" to userBetSelection.selection.fee,
                        "bonus_rate" to betMultiple.bonus_rate) })

        return mutableMap
    }
}
