/*
 * Turns selections on a single event into a placement queue task: the base Task fields plus type,
 * user, index and a data list. Each selection becomes its own entry, which repeats the shared
 * event, competition and event type details.
 */
package com.almetro.betsim.android.data.network.models.firebase.queue

import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.lib.user.UserBetSelection

class TaskBetSimplePlace(
        private val userId: String,
        private val userBetSelections: List<UserBetSelection>,
        private val event: Event,
        private val competition: Competition,
        private val eventType: EventType,
        private val bonus: Int) : Task() {

    override fun getData(): MutableMap<String, Any> {
        val mutableMap = super.getData()
        mutableMap["type"] = Task.Type.BET_PLACE_SIMPLE.name.toLowerCase()
        mutableMap["user_id"] = userId
        // E.g. user "u1" gives "u1_bet_place", the same index the multiple placement uses.
        mutableMap["index"] = userId + "_bet_place"
        // Unlike the multiple task, each entry carries its own stake value, plus the constructor's
        // bonus as bonus_rate; an empty selection list yields an empty data list.
        mutableMap["data"] = userBetSelections.map {
            userBetSelection -> mutableMapOf(
                "event_id" to event.id,
                "event_name" to event.name,
                "event_date" to event.openDateTimeStamp,
                "competition_id" to competition.id,
                "competition_name" to competition.name,
                "event_type_id" to eventType.id,
                "market_id" to userBetSelection.market.id,
                "market_name" to userBetSelection.market.name,
                "selection_id" to userBetSelection.selection.id,
                "selection_name" to userBetSelection.selection.name,
                "fee" to userBetSelection.selection.fee,
                "value" to userBetSelection.value,
                "bonus_rate" to bonus)
        }


        return mutableMap
    }
}
