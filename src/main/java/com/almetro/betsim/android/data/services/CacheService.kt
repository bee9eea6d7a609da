/*
 * Runs a cache query against the cache endpoint and hands the result to the caller through a
 * MutableLiveData. The request copies every CacheQuery field into a named argument of getManager
 * and enqueues the call asynchronously. The LiveData then receives either the response body or an
 * empty CacheResponse, never null. Observers must be registered on that LiveData to see the
 * outcome.
 */
package com.almetro.betsim.android.data.services

import androidx.lifecycle.MutableLiveData

import com.almetro.betsim.android.data.helpers.CacheQuery
import com.almetro.betsim.android.data.network.ApiAdapter
import com.almetro.betsim.android.data.network.api.CacheApplicationServiceApi
import com.almetro.betsim.android.data.network.models.cache.CacheResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object CacheService {

    /**
     * As a property of a Kotlin object, this is created when CacheService is first accessed and is
     * then shared by every request.
     */
    private val cacheApi =
            ApiAdapter.createService(CacheApplicationServiceApi::class.java, ApiAdapter.CACHE_ENDPOINT)

    fun request(token: String, ref: String, cacheQuery: CacheQuery, liveData: MutableLiveData<CacheResponse>) {
        // Posted when the request fails or returns no body
        val defaultResponse = CacheResponse()

        cacheApi.getManager(
            token = token,
            ref = ref,
            delay = cacheQuery.delay,
            orderByChild = cacheQuery.orderByChild,
            orderByValue = cacheQuery.orderByValue,
            orderByKey = cacheQuery.orderByKey,
            equalTo = cacheQuery.equalTo,
            startAt = cacheQuery.startAt,
            endAt = cacheQuery.endAt,
            limitToFirst = cacheQuery.limitToFirst,
            limitToLast = cacheQuery.limitToLast
        ).enqueue(object : Callback<CacheResponse> {
            override fun onFailure(call: Call<CacheResponse>, t: Throwable) {
                // Assigning value rather than calling postValue requires this callback to run on
                // the main thread.
                liveData.value = defaultResponse
            }

            override fun onResponse(call: Call<CacheResponse>, response: Response<CacheResponse>) {
                // Retrofit returns a null body for non-2xx responses, so HTTP errors also produce
                // the default response. Observers cannot tell these apart from a network failure.
                liveData.value = response.body() ?: defaultResponse
            }
        })
    }
}
