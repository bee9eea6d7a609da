/*
 * Drops markets that have no selections and keeps the rest, in their original order, in a new
 * list. An empty input gives an empty list.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Market

internal object MarketsPreProcessor : (List<Market>) -> List<Market> {
    override fun invoke(markets: List<Market>): List<Market> {
        val list = ArrayList<Market>()
        markets.forEach {
            if (!it.selections.isEmpty()) {
                list.add(it)
            }
        }
        return list
    }
}
