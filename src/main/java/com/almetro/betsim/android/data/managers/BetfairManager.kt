/*
 * Loads event types, competitions, events and markets from Firebase Realtime Database through a
 * cache, and builds Event models from JSON items or snapshots. Each getter pairs a query from
 * BetfairFirebaseDatabaseService with a BetfairFactory, an optional pre-processor and cache
 * success and failure handler objects, then passes them to CacheManager.request under a key taken
 * from the query's reference. The failure handlers receive the base query, the factory and the
 * callbacks, the same inputs the executeQueryByFirebase overloads take for a one-shot Firebase
 * read. Listeners for in-play events are passed straight through to the service, and adding and
 * removing one use the same event and listener pair.
 */
package com.almetro.betsim.android.data.managers

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Query
import com.google.gson.JsonObject
import com.almetro.betsim.android.data.helpers.CacheQuery
import com.almetro.betsim.android.data.network.models.betfair.BetfairObject
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory
import com.almetro.betsim.android.data.services.firebase.BetfairFirebaseDatabaseService
import com.almetro.betsim.android.ui.listeners.ValueEventResponse

import java.util.ArrayList

/**
 * Being a Kotlin object, there is one instance, and its two service references are shared by every
 * caller; it holds no mutable fields, and each request builds its own handler objects.
 */
object BetfairManager : BaseManager() {

    private val firebaseService = BetfairFirebaseDatabaseService
    private val cacheManager = CacheManager

    /**
     * Keep the same listener instance so that removeEventListenerInPlayEvents can detach it later
     * for the same event.
     */
    fun addChildEventListenerInPlayEvents(event: Event, childEventListener: ChildEventListener){
        firebaseService.addChildEventListenerInPlayEvents(event, childEventListener)
    }

    fun removeEventListenerInPlayEvents(event: Event, childEventListener: ChildEventListener){
        firebaseService.removeEventListenerInPlayEvents(event, childEventListener)
    }

    /**
     * The nested "event", "competition" and "eventType" objects are read without checks, while
     * "live" is read only when present, so match keeps whatever Event() gives it when the item has
     * no live data.
     */
    internal fun factoryConstructorEvent(jsonItem: JsonObject): Event {
        val event = Event().build(jsonItem.getAsJsonObject("event"))
        event.competition = Competition().build(jsonItem.getAsJsonObject("competition"))
        event.eventType = EventType().build(jsonItem.getAsJsonObject("eventType"))
        if (jsonItem.has("live"))
            event.match = Event.Match.getFromJsonObject(jsonItem.getAsJsonObject("live"))

        return event
    }

    /**
     * The callbacks are wrapped in cache success and failure handlers before CacheManager is asked
     * for the data; callbackFailure defaults to a no-op object, so callers can omit it.
     */
    fun getEventTypes(
            owner: LifecycleOwner,
            callbackSuccess: (ArrayList<EventType>) -> Unit,
            callbackFailure: () -> Unit = GetEventTypesNoOp
    ) {
        val baseQuery = firebaseService.eventTypes
        val factory = BetfairFactory(EventType::class.java)
        val preProcessor = BetfairManagerGetEventTypesPreProcessor
        val cacheSuccess = BetfairManagerGetEventTypesCallbackCacheSuccess(callbackSuccess, preProcessor, factory)
        val cacheFailure = BetfairManagerGetEventTypesCallbackCacheFailure(
            baseQuery,
            factory,
            callbackSuccess,
            callbackFailure,
            preProcessor
        )
        // 6 * 600 evaluates to 3600; getCompetitions passes exactly the same CacheQuery arguments.
        val query = CacheQuery(6 * 600, "eventCount", false, false, null, 1)
        // The key is the string form of the query's underlying DatabaseReference, which names only
        // the location, so any ordering or filtering on baseQuery does not change the key.
        val key: String = baseQuery.ref.toString()

        cacheManager.request(owner, key, query, cacheSuccess, cacheFailure)

    }

    /**
     * This follows the same flow as getEventTypes, except that the pre-processor is built from the
     * activity and the activity also acts as the lifecycle owner of the cache request.
     */
    fun getCompetitions(
            activity: AppCompatActivity,
            eventType: EventType,
            callbackSuccess: (ArrayList<Competition>) -> Unit,
            callbackFailure: () -> Unit = GetCompetitionsNoOp
    ) {
        val baseQuery = firebaseService.getCompetitions(eventType.keyId)
        val factory = BetfairFactory(Competition::class.java)
        val preProcessor = GetCompetitionsPreProcessor(activity)
        val cacheSuccess = GetCompetitionsCacheSuccess(callbackSuccess, preProcessor, factory)
        val cacheFailure = GetCompetitionsCacheFailure(
            baseQuery,
            factory,
            callbackSuccess,
            callbackFailure,
            preProcessor
        )
        val query = CacheQuery(6 * 600, "eventCount", false, false, null, 1)
        val key: String = baseQuery.ref.toString()

        cacheManager.request(activity, key, query, cacheSuccess, cacheFailure)
    }

    fun getEvents(
            owner: LifecycleOwner,
            eventType: EventType,
            competition: Competition,
            callbackSuccess: (ArrayList<Event>) -> Unit,
            callbackFailure: () -> Unit = GetEventsNoOp
    ) {
        // The query selects only events with status Event.Status.OPEN under the given event type
        // and competition.
        val baseQuery =
            firebaseService.getEvents(eventType.keyId, competition.keyId, Event.Status.OPEN)
        val factory = BetfairFactory(Event::class.java)
        val preProcessor = BetfairManagerGetEventsPreProcessor(eventType, competition)
        val cacheSuccess = BetfairManagerGetEventsCallbackCacheSuccess(callbackSuccess, preProcessor, factory)
        val cacheFailure = BetfairManagerGetEventsCallbackCacheFailure(
            baseQuery,
            factory,
            callbackSuccess,
            callbackFailure,
            preProcessor
        )
        // 1800 / 2 is 900, and this request passes "active" and a trailing true where the
        // catalogue lists pass "eventCount".
        val query = CacheQuery(1800 / 2, "active", false, false, true)
        val key: String = baseQuery.ref.toString()

        cacheManager.request(owner, key, query, cacheSuccess, cacheFailure)
    }

    fun getEventsUpcoming(
            owner: LifecycleOwner,
            callbackSuccess: (ArrayList<Event>) -> Unit,
            callbackFailure: () -> Unit = GetEventsUpcomingNoOp
    ) {
        val baseQuery = firebaseService.upcomingEvents
        val factory = BetfairFactory(Event::class.java)
        val preProcessor = EventsUpcomingPreProcessor
        val cacheSuccess = EventsUpcomingCacheSuccess(callbackSuccess, preProcessor, factory)
        val cacheFailure = EventsUpcomingCacheFailure(
            baseQuery,
            factory,
            callbackSuccess,
            callbackFailure,
            preProcessor
        )
        // 1800 / 6 is 300; only the first CacheQuery argument is given, so the rest take their
        // defaults.
        val query = CacheQuery(1800 / 6)
        val key: String = baseQuery.ref.toString()

        cacheManager.request(owner, key, query, cacheSuccess, cacheFailure)
    }

    fun getEventsInPlay(
            owner: LifecycleOwner,
            callbackSuccess: (ArrayList<Event>) -> Unit,
            callbackFailure: () -> Unit = GetEventsInPlayNoOp
    ) {
        val baseQuery = firebaseService.inPlayEvents
        val factory = BetfairFactory(Event::class.java)
        val preProcessor = BetfairManagerGetEventsInPlayPreProcessor
        val cacheSuccess = BetfairManagerGetEventsInPlayCallbackCacheSuccess(callbackSuccess, preProcessor, factory)
        val cacheFailure = BetfairManagerGetEventsInPlayCallbackCacheFailure(
            baseQuery,
            factory,
            callbackSuccess,
            callbackFailure,
            preProcessor
        )
        // 1800 / 30 is 60, the smallest first argument passed to CacheQuery in this object.
        val query = CacheQuery(1800 / 30)
        val key: String = baseQuery.ref.toString()

        cacheManager.request(owner, key, query, cacheSuccess, cacheFailure)
    }

    /**
     * The image reference is read once, straight from Firebase and without the cache.
     * addListenerForSingleValueEvent returns Unit, so the elvis branch fires only when the service
     * returns a null query, and onFailure then runs at once.
     */
    fun getEventTypeImageReference(
            eventTypeKeyId: String,
            onSuccess: (String) -> Unit,
            onFailure: () -> Unit = GetEventTypeImageReferenceNoOp
    ) {

        val query = firebaseService.getEventTypeImageRef(eventTypeKeyId)

        query?.addListenerForSingleValueEvent(ValueEventResponse(
                GetEventTypeImageReferenceSuccess(onSuccess),
                onFailure
        )) ?: onFailure.invoke()
    }

    /**
     * This is the single-object variant: it has no pre-processor, and the handlers deliver one
     * EventType instead of a list.
     */
    fun getEventType(
            owner: LifecycleOwner,
            eventTypeId: Int,
            callbackSuccess: (EventType) -> Unit,
            callbackFailure: () -> Unit = GetEventTypeNoOp
    ) {
        val baseQuery = firebaseService.getQueryEventType(eventTypeId)
        val factory = BetfairFactory(EventType::class.java)
        val cacheSuccess = GetEventTypeCacheSuccess(callbackSuccess, factory)
        val cacheFailure = GetEventTypeCacheFailure(
            baseQuery,
            factory,
            callbackSuccess,
            callbackFailure
        )
        // getEventType and getCompetition pass 1800 here, while getEvent passes 1800 / 3, which is
        // 600.
        val query = CacheQuery(1800)
        val key: String = baseQuery.ref.toString()

        cacheManager.request(owner, key, query, cacheSuccess, cacheFailure)
    }

    fun getCompetition(
            owner: LifecycleOwner,
            eventTypeId: Int,
            competitionId: Int,
            callbackSuccess: (Competition) -> Unit,
            callbackFailure: () -> Unit = GetCompetitionNoOp
    ) {

        val baseQuery = firebaseService.getQueryCompetition(eventTypeId, competitionId)
        val factory = BetfairFactory(Competition::class.java)
        val cacheSuccess = GetCompetitionCacheSuccess(callbackSuccess, factory)
        val cacheFailure = GetCompetitionCacheFailure(
            baseQuery,
            factory,
            callbackSuccess,
            callbackFailure
        )
        val query = CacheQuery(1800)
        val key: String = baseQuery.ref.toString()

        cacheManager.request(owner, key, query, cacheSuccess, cacheFailure)
    }

    fun getEvent(
            owner: LifecycleOwner,
            eventTypeId: Int,
            competitionId: Int,
            eventId: Int,
            callbackSuccess: (Event) -> Unit,
            callbackFailure: () -> Unit = GetEventNoOp
    ) {
        val baseQuery = firebaseService.getQueryEvent(eventTypeId, competitionId, eventId)
        val factory = BetfairFactory(Event::class.java)
        val cacheSuccess = GetEventCacheSuccess(callbackSuccess, factory)
        val cacheFailure = GetEventCacheFailure(
            baseQuery,
            factory,
            callbackSuccess,
            callbackFailure
        )
        val query = CacheQuery(1800 / 3)
        val key: String = baseQuery.ref.toString()

        cacheManager.request(owner, key, query, cacheSuccess, cacheFailure)
    }

    // Loads the event, then its competition and event type, and links them before returning the event
    fun getEventWithCompetitionAndEventTypeLinked(
            owner: LifecycleOwner,
            eventTypeId: Int,
            competitionId: Int,
            eventId: Int,
            callbackSuccess: (Event?) -> Unit,
            callbackFailure: () -> Unit = {}
    ) {
        // Holds the event between the chained callbacks; responseEvent sets it before the
        // competition request starts, so the later lambdas see the loaded event.
        var event: Event? = null
        val responseEventType: (EventType) -> Unit = { eventType ->
            event?.eventType = eventType
            callbackSuccess(event)
        }
        val responseCompetition: (Competition) -> Unit = { competition ->
            event?.competition = competition
            getEventType(owner, eventTypeId, responseEventType, callbackFailure)
        }
        // Each request is started only from the previous request's success lambda, so the order is
        // event, then competition, then event type, and callbackSuccess runs after the third
        // succeeds; a failure at any step calls callbackFailure and no later request starts.
        val responseEvent: (Event) -> Unit = { result ->
            event = result
            getCompetition(owner, eventTypeId, competitionId, responseCompetition, callbackFailure)
        }
        getEvent(owner, eventTypeId, competitionId, eventId, responseEvent, callbackFailure)
    }

    fun getMarkets(
            owner: LifecycleOwner,
            eventType: EventType,
            competition: Competition,
            event: Event,
            onSuccess: (List<Market>) -> Unit,
            onFailure: () -> Unit
    ) {
        // A null markets reference ends the call through onFailure before any cache work;
        // returning the Unit result of invoke is what lets the elvis exit the function.
        val baseQuery = firebaseService.getMarkets(
            eventType.keyId,
            competition.keyId,
            event.keyId
        ) ?: return onFailure.invoke()
        // Passes 1800 with "totalMatched" as the second argument.
        val query = CacheQuery(1800, "totalMatched")
        val preProcessor = MarketsPreProcessor
        // Markets use no BetfairFactory, so the success and failure handlers take only the
        // callbacks, the pre-processor and the base query.
        val cacheSuccess = MarketsCacheSuccess(onSuccess, preProcessor)
        val cacheFailure = MarketsCacheFailure(baseQuery, onSuccess, preProcessor, onFailure)
        val key: String = baseQuery.ref.toString()

        cacheManager.request(owner, key, query, cacheSuccess, cacheFailure)
    }

    /**
     * This overload reads the whole snapshot once and delivers a single object through
     * ExecuteQueryByFirebaseBuild, which also receives callbackFailure. A cancelled read reaches
     * callbackFailure through ValueEventResponse.
     */
    internal fun <BetfairClass : BetfairObject> executeQueryByFirebase(
            query: Query,
            factory: BetfairFactory<BetfairClass>,
            callbackSuccess: (BetfairClass) -> Unit,
            callbackFailure: () -> Unit
    ) {
        query.addListenerForSingleValueEvent(
            ValueEventResponse(
                ExecuteQueryByFirebaseBuild(
                    callbackSuccess,
                    factory,
                    callbackFailure
                ),
                callbackFailure
            )
        )
    }

    /**
     * This is the list overload: the builder receives the factory and preProcessor, and
     * preProcessor defaults to a new ExecuteQueryByFirebaseIdentityList instance. It differs from
     * the single-object overload only in the callbackSuccess type and the extra preProcessor.
     */
    internal fun <BetfairClass : BetfairObject> executeQueryByFirebase(
            query: Query,
            factory: BetfairFactory<BetfairClass>,
            callbackSuccess: (ArrayList<BetfairClass>) -> Unit,
            callbackFailure: () -> Unit,
            preProcessor: (ArrayList<BetfairClass>) -> ArrayList<BetfairClass> = ExecuteQueryByFirebaseIdentityList()
    ) {
        query.addListenerForSingleValueEvent(
            ValueEventResponse(
                ExecuteQueryByFirebaseBuildList(
                    callbackSuccess,
                    preProcessor,
                    factory
                ),
                callbackFailure
            )
        )
    }

    /**
     * This is the snapshot counterpart of the JSON builder, but here "live" is read with no
     * presence check; DataSnapshot.child returns an empty snapshot for a missing path, so
     * getFromDataSnapshot gets an empty snapshot when there is no live data.
     */
    internal fun factoryConstructorEvent(dataItem: DataSnapshot): Event {
        val event = Event().build(dataItem.child("event"))
        event.competition = Competition().build(dataItem.child("competition"))
        event.eventType = EventType().build(dataItem.child("eventType"))
        event.match = Event.Match.getFromDataSnapshot(dataItem.child("live"))

        return event
    }

    /**
     * This overload also hands factoryConstructor to the builder. factoryConstructor takes a
     * DataSnapshot, so the DataSnapshot form of factoryConstructorEvent fits this parameter and
     * the JsonObject form does not.
     */
    internal fun <BetfairClass : BetfairObject> executeQueryByFirebase(
            query: Query,
            factory: BetfairFactory<BetfairClass>,
            factoryConstructor: (DataSnapshot) -> BetfairClass,
            callbackSuccess: (ArrayList<BetfairClass>) -> Unit,
            callbackFailure: () -> Unit,
            preProcessor: (ArrayList<BetfairClass>) -> ArrayList<BetfairClass> = ExecuteQueryByFirebaseIdentityList()
    ) {
        query.addListenerForSingleValueEvent(
            ValueEventResponse(
                ExecuteQueryByFirebaseBuilder(
                    callbackSuccess,
                    preProcessor,
                    factory,
                    factoryConstructor
                ),
                callbackFailure
            )
        )
    }
}
