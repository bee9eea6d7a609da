/*
 * Contract for types that rebuild themselves from a Gson JsonObject.
 */
package com.almetro.betsim.android.data.network.models.cache

import com.google.gson.JsonObject

interface Cacheable {
    fun build(jsonObject: JsonObject) : Cacheable
}
