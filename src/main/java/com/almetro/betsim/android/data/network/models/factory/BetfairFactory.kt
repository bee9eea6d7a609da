/*
 * Builds typed betfair models from Firebase snapshots or Gson objects through one prototype
 * instance created by reflection. The single build methods delegate to that prototype and cast its
 * result. The list methods walk each child and build it through build or a caller block. Any child
 * that throws is logged and skipped, so the returned list can be shorter than the input.
 */
package com.almetro.betsim.android.data.network.models.factory

import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.betfair.BetfairObject

class BetfairFactory<BetfairClass : BetfairObject>(betfairClass: Class<BetfairClass>) {
    /**
     * The class needs a public no-argument constructor, or creating the factory throws; every
     * build call reuses this one instance.
     */
    val betfairObject: BetfairClass = betfairClass.newInstance()

    fun build(dataSnapshot: DataSnapshot): BetfairClass {
        return betfairObject.build(dataSnapshot) as BetfairClass
    }
    fun build(jsonObject: JsonObject): BetfairClass {
        return betfairObject.build(jsonObject) as BetfairClass
    }

    fun buildList(jsonObject: JsonObject): ArrayList<BetfairClass> {

        val list = ArrayList<BetfairClass>()
        for (key in jsonObject.keySet()) {
            try {
                // Throws when the child under key is not a JSON object, and the catch then drops
                // only that child; e.g. {"a":{...},"b":1} yields one element.
                val jsonObjectChildren = jsonObject.getAsJsonObject(key)
                list.add(build(jsonObjectChildren))
            } catch (e: Exception) {
                Crashlytics.logException(e)
            }
        }
        return list
    }
    fun buildList(dataSnapshot: DataSnapshot): ArrayList<BetfairClass> {

        val list = ArrayList<BetfairClass>()
        for (childDataSnapshot in dataSnapshot.children) {
            try {
                list.add(build(childDataSnapshot))
            } catch (e: Exception) {
                Crashlytics.logException(e)
            }
        }
        return list
    }
    /**
     * Same walk as buildList, but the caller's block decides how each child becomes a model.
     */
    fun builder(dataSnapshot: DataSnapshot, block: (dataSnapshot: DataSnapshot) -> BetfairClass): ArrayList<BetfairClass> {

        val list = ArrayList<BetfairClass>()
        for (childDataSnapshot in dataSnapshot.children) {
            try {
                list.add(block(childDataSnapshot))
            } catch (e: Exception) {
                Crashlytics.logException(e)
            }
        }
        return list
    }
    fun builder(jsonObject: JsonObject, block: (jsonObject: JsonObject) -> BetfairClass): ArrayList<BetfairClass> {

        val list = ArrayList<BetfairClass>()
        for (key in jsonObject.keySet()) {
            try {
                val jsonObjectResult = jsonObject.getAsJsonObject(key)
                list.add(block(jsonObjectResult))
            } catch (e: Exception) {
                Crashlytics.logException(e)
            }
        }
        return list
    }
}
