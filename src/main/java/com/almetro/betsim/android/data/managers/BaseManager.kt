package com.almetro.betsim.android.data.managers

import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Query
import com.google.gson.JsonObject
import com.almetro.betsim.android.Betsim
import com.almetro.betsim.android.data.network.models.cache.Cacheable
import com.almetro.betsim.android.ui.listeners.ValueEventResponse

/**
 * Parent class of Firebase managers, it contains the queries functionality
 */
open class BaseManager {

    /**
     * Get user logged uid
     *
     * @return the user logged uid, or null if no user is logged in
     */
    fun getUserKey(): String? {
        return if (Betsim.app.isUserLoggedIn) Betsim.app.userLoggedIn.uid
        else null
    }

    /**
     * Get User logged language
     *
     * @return the language
     */
    fun getLang(): String {
        return Betsim.app.userLoggedIn.lang
    }

    /**
     * Get config value by name
     *
     * @return the config value
     */
    fun <T>getConfig(name: String): T {
        return Betsim.app.getConfig(name)
    }

    /**
     * Build several [Cacheable] objects
     *
     * @param clazz type
     * @param jsonObject data to build objects
     * @return the list of built [CacheObject]
     */
    internal fun <CacheObject : Cacheable> buildList(clazz: Class<CacheObject>, jsonObject: JsonObject): List<CacheObject> {
        val result = arrayListOf<CacheObject>()
        // The instance is created once, before the loop, and its build result is added for every
        // key; newInstance needs a public no-argument constructor.
        val newObject = clazz.newInstance()
        jsonObject.keySet().forEach {
            // A key whose value is not a JSON object, or whose build throws, is logged and
            // skipped, so the list can be shorter than the key count. An empty object gives an
            // empty list.
            try {
                val jsonCacheable = jsonObject.getAsJsonObject(it)
                result.add(newObject.build(jsonCacheable) as CacheObject)
            } catch (e: Exception) {
                Crashlytics.logException(e)
            }
        }
        return result
    }

    /**
     * Execute and handle query result from Firebase Database
     */
    internal fun <ClassType> executeQueryByFirebase(query: Query,
                                                     constructor: (newData: DataSnapshot) -> ClassType,
                                                     callbackSuccess: (response: List<ClassType>) -> Unit,
                                                     callbackFailure: () -> Unit) {
        // The listener fires once with the current data and is not kept for later changes.
        query.addListenerForSingleValueEvent(ValueEventResponse({ data ->
            val list = data.children.map { constructor(it) }
            callbackSuccess(list)
        }, callbackFailure))
    }

}
