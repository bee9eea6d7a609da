/*
 * Fetches support FAQ topics through a cache that falls back to Firebase, and reads promo codes
 * straight from Firebase. The cache manager either returns JSON, which is turned into a list, or
 * runs the Firebase query, and both paths reach the same success callback.
 */
package com.almetro.betsim.android.data.managers

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

import com.google.gson.JsonObject
import com.almetro.betsim.android.Betsim
import com.almetro.betsim.android.data.helpers.CacheQuery
import com.almetro.betsim.android.data.services.firebase.AdminFirebaseDatabaseService
import com.almetro.betsim.android.lib.admin.code.PromoCode
import com.almetro.betsim.android.lib.admin.support.TopicFAQ
import com.almetro.betsim.android.ui.listeners.ValueEventResponse

import kotlin.reflect.KClass

object AdminManager: BaseManager() {
    private val firebaseService = AdminFirebaseDatabaseService
    private val cacheManager = CacheManager

    fun getSyncConfigLiveData(): LiveData<Boolean> = Betsim.app.syncConfigLiveData

    fun getSupportTopicFAQs(owner: LifecycleOwner,
                            callbackSuccess: (topicFAQs: List<TopicFAQ>) -> Unit,
                            callbackFailure: (() -> Unit) = {}) {
        val reference = firebaseService.getSupportTopicFAQs(getLang())
        if(reference != null) {
            val pathKey = reference.ref.toString()

            // Cached for 86400 seconds, which is one day, with results ordered by the order child.
            val query = CacheQuery(
                delay = 86400,
                orderByChild = "order"
            )
            val onCacheSuccess: (jsonResponse: JsonObject) -> Unit = { jsonResponse ->
                val topicFAQs = buildList(TopicFAQ::class.java, jsonResponse)
                callbackSuccess(topicFAQs)
            }
            val onFirebaseDatabase: () -> Unit = {
                executeQueryByFirebase(
                    reference,
                    { TopicFAQ(it) },
                    callbackSuccess,
                    callbackFailure
                )
            }

            // The reference's string form serves as the cache key.
            cacheManager.request(owner, pathKey, query, onCacheSuccess, onFirebaseDatabase)
        }
        else {
            callbackFailure()
        }
    }

    fun <T : PromoCode> getPromoCode(entityClass: KClass<T>, code: String, onSuccess: (T) -> (Unit), onFailure: () -> (Unit)) {
        firebaseService.getPromoCode(code)
            .addListenerForSingleValueEvent(ValueEventResponse({ data ->
                if(!data.hasChildren()) {
                    onFailure()
                }
                else {
                    // Calls the first constructor the class declares with the first child
                    // snapshot, so that constructor must take this single argument.
                    val entity = entityClass.constructors.first().call(data.children.first())
                    onSuccess(entity)
                }
            },onFailure))
    }
}
