/*
 * Declares building a model from either a Gson JsonObject or a Firebase DataSnapshot.
 */
package com.almetro.betsim.android.data.network.models.betfair

import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject

interface BetfairObject {
    fun build(jsonObject: JsonObject): BetfairObject
    fun build(data: DataSnapshot): BetfairObject
}
