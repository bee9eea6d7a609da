/*
 * Pairs a market with one of its selections and carries a mutable stake value and key.
 */
package com.almetro.betsim.android.lib.user

import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.betfair.Selection

class UserBetSelection(val market: Market, val selection: Selection) {

    var value: Long = 0L
    var keyId: String? = null

    /**
     * Equality and the hash use only the market and selection ids, so two objects with the same
     * pair but different value or keyId count as one entry in a set or map.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is UserBetSelection
                && (other.market.id == market.id && other.selection.id == selection.id)
    }

    override fun hashCode(): Int {
        var result = market.id.hashCode()
        result = 31 * result + selection.id.hashCode()
        return result
    }

}
