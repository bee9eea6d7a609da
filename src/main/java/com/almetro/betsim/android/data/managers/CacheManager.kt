/*
 * Fetches a cached JSON payload for a reference and passes it to a success or failure callback.
 * Each call makes its own MutableLiveData, which CacheService fills and which is observed under
 * the caller's lifecycle.
 */
package com.almetro.betsim.android.data.managers

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.helpers.CacheQuery
import com.almetro.betsim.android.data.network.models.cache.CacheResponse
import com.almetro.betsim.android.data.services.CacheService

object CacheManager : BaseManager() {

    private val cacheService: CacheService = CacheService

    fun request(owner: LifecycleOwner, ref: String,
                cacheQuery: CacheQuery, callbackSuccess: (JsonObject) -> Unit = {},
                callbackFailure: () -> Unit = {}) {
        val mutableLiveData = MutableLiveData<CacheResponse>()
        CacheManager.cacheService.request(getConfig("cache_token") as String, ref, cacheQuery, mutableLiveData)
        // Success needs status 200 and a non-null result; a null response or any other status
        // calls callbackFailure. Observing after the request starts still works, because LiveData
        // hands the latest value to a new active observer.
        mutableLiveData.observe(owner, Observer { cacheResponse: CacheResponse? ->
            return@Observer if (cacheResponse?.status == 200 && cacheResponse.result != null) callbackSuccess(cacheResponse.result ?: JsonObject())
            else callbackFailure()
        })
    }
}
