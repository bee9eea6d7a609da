/*
 * Gson model of a cached response envelope; fields absent from the JSON keep the defaults set
 * here.
 */
package com.almetro.betsim.android.data.network.models.cache

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CacheResponse {
    @Expose
    @SerializedName("status")
    var status: Int = 200

    @Expose
    @SerializedName("message")
    var message: String = ""

    @Expose
    @SerializedName("is_cache")
    var isCache: Boolean = false

    /**
     * Stays null when the payload has no result object.
     */
    @Expose
    @SerializedName("result")
    var result: JsonObject? = null
}
