/*
 * Declares a Retrofit GET to manager that sends token, ref and optional filter and limit values as
 * query parameters, returning a Call that must be executed or enqueued.
 */
package com.almetro.betsim.android.data.network.api

import com.almetro.betsim.android.data.network.models.cache.CacheResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface CacheApplicationServiceApi {
    /**
     * Retrofit drops null arguments from the URL, yet both Boolean flags are always sent, false by
     * default.
     */
    @GET("manager")
    fun getManager(
        @Query("token") token: String,
        @Query("ref") ref: String,
        @Query("delay") delay: Int? = null,
        @Query("orderByChild") orderByChild: String? = null,
        @Query("orderByValue") orderByValue: Boolean = false,
        @Query("orderByKey") orderByKey: Boolean = false,
        @Query("equalTo") equalTo: Any? = null,
        @Query("startAt") startAt: Any? = null,
        @Query("endAt") endAt: Any? = null,
        @Query("limitToFirst") limitToFirst: Int? = null,
        @Query("limitToLast") limitToLast: Int? = null
    ): Call<CacheResponse>
}
