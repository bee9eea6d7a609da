/*
 * Models one betting event, built from a Gson JsonObject or a Firebase DataSnapshot, and passed
 * between Android components as a Parcelable. The nested Match class holds the live score, the
 * match phase and the match clock. After every constructor, init parses openDate as America/Bogota
 * time and converts it into the user's timezone in date, which inStatusDetermineBets reads.
 * Competition and eventType are lateinit and assigned elsewhere, and equals and hashCode change
 * how they work once both are set. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.almetro.betsim.android.data.network.models.betfair

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View

import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.Betsim
import com.almetro.betsim.android.data.network.models.cache.Cacheable
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.lib.utils.DateUtil

import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Defaults are evaluated at construction, so an Event built without dates gets the current date,
 * timestamp and device timezone, and its status is OPEN.
 */
class Event(
    val keyId:String = "",
    val id: Int = 0,
    val name: String="",
    val marketCount: Int = 0,
    val countryCode: String = "",
    var openDate: String = DateUtil().getDateString(DateUtil.FORMAT),
    val openDateTimeStamp: Long = DateUtil().getTimeStamp(),
    val timeZone: String = DateUtil().timezone.id,
    val totalMatched: Float = 0f,
    var status:Status = Status.OPEN
) : BetfairObject, Parcelable, Comparable<Event>, Cacheable {

    /**
     * Reading this or eventType before assignment throws UninitializedPropertyAccessException, so
     * check isInitializedCompetitionAndEventType first.
     */
    lateinit var competition: Competition
    lateinit var eventType: EventType
    /**
     * Stays null unless a builder finds a score or a caller sets one.
     */
    var match:Match? = null

    /**
     * Left at 0 unless build assigns a generated id; it is carried through the parcel.
     */
    var viewId:Int = 0
    /**
     * Always replaced in init; the initializer value is never read.
     */
    var date:DateUtil = DateUtil()

    constructor(id: Int, name: String) : this(
        "event_$id",id = id, name = name
    )

    constructor(id: Int, name: String, openDate: String, openDateTimeStamp: Long) : this(
        "event_$id",id = id, name = name, openDate = openDate, openDateTimeStamp = openDateTimeStamp
    )

    /**
     * Runs after the property initializers for every constructor, including the parcel and builder
     * paths.
     */
    init {
        // Open date is stored in server time; show it in the logged-in user's timezone when available
        date = DateUtil(openDate,"America/Bogota").convertToTimezone(
            TimeZone.getTimeZone(try {
                // Any failure to read the logged-in user's timezone falls back to the same zone
                // openDate is parsed in.
                Betsim.app.userLoggedIn.timezone
            } catch (e: Exception) {
                "America/Bogota"
            })
        )
    }

    /**
     * Builders and the parcel constructor default to IN_PLAY when the field is absent; an
     * unrecognized string makes Status.valueOf throw IllegalArgumentException.
     */
    enum class Status { OPEN, IN_PLAY, CLOSED, REMOVED }

    open class Match(
        val scoreHome:Int, val scoreAway:Int,
        val status:Status, val time: Time? = null
    ){

        /**
         * True only for the two halves and the two extra-time periods; half time, breaks,
         * penalties and ended states count as not live.
         */
        fun inLive(): Boolean {
            return mutableListOf(
                Status.TIME_1ST_HALF,Status.TIME_2ND_HALF,
                Status.TIME_1ST_EXTRA_TIME,Status.TIME_2ND_EXTRA_TIME
            ).contains(status)
        }

        /**
         * Looks up the string resource attr_match_status_<lowercased enum name>, for example
         * attr_match_status_time_1st_half; a missing resource gives identifier 0, getString then
         * throws, and the raw enum name is shown instead.
         */
        fun getDisplayStatus(context:Context): String {
            return try {
                context.resources.getString(
                    context.resources.getIdentifier(
                        "attr_match_status_${status.name.toLowerCase()}",
                        "string",context.packageName)
                )
            }catch (e:Exception){
                status.name
            }
        }

        enum class Status{
            HALF_TIME,
            TIME_1ST_HALF,
            TIME_2ND_HALF,
            BREAK,
            TIME_1ST_EXTRA_TIME,
            TIME_2ND_EXTRA_TIME,
            MATCH_ENDED_AFTER_EXTRA_TIME,
            BREAK_FOR_PENALTIES,
            PENALTIES_RUNNING,
            MATCH_INTERRUPTED,
            BREAK_FOR_EXTRA_TIME,
            MATCH_ENDED,
            MATCH_AFTER_MATCH_FULL_TIME,
            INDETERMINATED,
            PENALTIES_ENDED,
            MATCH_ABANDONED,
        }

        companion object {
            /**
             * Matching is exact and case-sensitive, so both callers uppercase the feed value
             * first; any code not listed maps to INDETERMINATED.
             */
            fun parserStatus(value:String):Status{
                return when(value){
                    "1ST_HALF" ->{Status.TIME_1ST_HALF}
                    "2ND_HALF" ->{Status.TIME_2ND_HALF}
                    "1ST_EXTRA_TIME" ->{Status.TIME_1ST_EXTRA_TIME}
                    "2ND_EXTRA_TIME" ->{Status.TIME_2ND_EXTRA_TIME}
                    "HT" ->{Status.HALF_TIME}
                    "BREAK" ->{Status.BREAK}
                    "BREAK_FOR_PENALTIES" ->{Status.BREAK_FOR_PENALTIES}
                    "BREAK_FOR_EXTRA_TIME" ->{Status.BREAK_FOR_EXTRA_TIME}
                    "MATCH_INTERRUPTED" ->{Status.MATCH_INTERRUPTED}
                    "MATCH_ABANDONED" ->{Status.MATCH_ABANDONED}
                    "AET" ->{Status.MATCH_ENDED_AFTER_EXTRA_TIME}
                    "MATCH_ENDED" ->{Status.MATCH_ENDED}
                    "AP" ->{Status.PENALTIES_ENDED}
                    "PK" ->{Status.PENALTIES_RUNNING}
                    "AT" ->{Status.MATCH_AFTER_MATCH_FULL_TIME}
                    else -> Status.INDETERMINATED
                }
            }

            /**
             * All or nothing: a missing score object, a non-integer score or a bad time returns
             * null; only a bad status is tolerated and becomes INDETERMINATED.
             */
            fun getFromJsonObject(json:JsonObject): Match? {
                return try {
                    val scoreHome = json.getAsJsonObject("score").get("home").asInt
                    val scoreAway = json.getAsJsonObject("score").get("away").asInt

                    val status = try {
                        parserStatus(json.get("status").asString.toUpperCase())
                    } catch (ex:Exception){ Status.INDETERMINATED }

                    // Expects "min:sec", for example "45:07" gives Time(45, 7); a value without a
                    // colon throws on it[1] and the whole Match becomes null.
                    val time = json.get("time").asString.split(":").let {
                        Time(it[0].toInt(),it[1].toInt())
                    }

                    Match(scoreHome,scoreAway,status,time)
                }catch (ex:Exception){
                    null
                }
            }

            /**
             * Values are read through their string form, so a Long 2 becomes "2"; a missing child
             * renders as "null", which fails toInt and makes the result null.
             */
            fun getFromDataSnapshot(data: DataSnapshot): Match? {
                return try {
                    val scoreHome = "${data.child("score").child("home").value}".toInt()
                    val scoreAway = "${data.child("score").child("away").value}".toInt()

                    val status = try {
                        parserStatus("${data.child("status").value}".toUpperCase())
                    } catch (ex:Exception){ Status.INDETERMINATED }

                    val time = data.child("time").value.toString().split(":").let {
                        Time(it[0].toInt(),it[1].toInt())
                    }

                    Match(scoreHome,scoreAway,status,time)
                }catch (ex:Exception){
                    null
                }
            }

            /**
             * Mutable so the clock can be advanced in place between updates.
             */
            open class Time(var min:Int, var sec:Int){
                override fun toString(): String {
                    // Pads each part to two digits: min 5, sec 7 gives "05:07".
                    return "${if (min < 10) "0$min" else "$min"}:${if (sec < 10) "0$sec" else "$sec"}"
                }

                /**
                 * Rollover checks for exactly 60: from 59, addSecond(1) gives min + 1 and sec 0.
                 */
                fun addSecond(value:Int){
                    sec += value

                    if (sec == 60){
                        min += 1
                        sec = 0
                    }
                }
            }
        }
    }

    fun isInitializedCompetitionAndEventType(): Boolean {
        return ::competition.isInitialized && ::eventType.isInitialized
    }

    /**
     * The home side is the part before " v " or " @ "; if both appear, the " @ " split runs last
     * and wins; with neither, "????" is kept. With asDisplay, the name is first looked up in
     * Config.dataDisplayPlayers, then in a player_ string resource, and otherwise returned raw.
     */
    fun getHomeTeam(context: Context, asDisplay:Boolean=true):String{
        var teamName = "????"
        try{
            // "Arsenal v Chelsea" gives "Arsenal".
            if (name.contains(" v ")) teamName = name.split(" v ")[0]
            if (name.contains(" @ ")) teamName = name.split(" @ ")[0]
        }catch (ex: Exception){}

        if (asDisplay) {
            Config.dataDisplayPlayers[teamName]?.let {
                return it
            }
            try{
                // Resource key is lowercased with spaces removed: "Real Madrid" looks up
                // player_realmadrid; a missing resource throws and is swallowed.
                return context.resources.getString(
                    context.resources.getIdentifier(
                        "player_${teamName.toLowerCase().replace(" ", "")}",
                        "string",
                        context.packageName
                    )
                )
            }catch (ex: Exception){}
        }
        return teamName
    }

    /**
     * Mirrors getHomeTeam but takes index 1: "Arsenal v Chelsea" gives "Chelsea"; a separator at
     * the very end yields an empty name.
     */
    fun getAwayTeam(context: Context, asDisplay:Boolean=true):String{
        var teamName = "????"
        try{
            if (name.contains(" v ")) teamName = name.split(" v ")[1]
            if (name.contains(" @ ")) teamName = name.split(" @ ")[1]
        }catch (ex: Exception){}

        if (asDisplay) {
            Config.dataDisplayPlayers[teamName]?.let {
                return it
            }

            try{
                return context.resources.getString(
                    context.resources.getIdentifier(
                        "player_${teamName.toLowerCase().replace(" ", "")}",
                        "string",context.packageName
                    )
                )
            }catch (ex: Exception){}
        }
        return teamName
    }

    /**
     * Passes asDisplay false, so no mapping or resource lookup happens: "Arsenal @ Chelsea"
     * becomes "Arsenal vs Chelsea".
     */
    fun getDisplayName(context: Context):String{
        if (!name.contains(" v ") && !name.contains(" @ ")) return name
        return "${getHomeTeam(context,false)} vs ${getAwayTeam(context,false)}"
    }

    /**
     * Reads fields in the order writeToParcel writes them; viewId comes last, after the primary
     * constructor and init have run.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readFloat(),
        Status.valueOf(parcel.readString() ?: Status.IN_PLAY.name)
    ) {
        viewId = parcel.readInt()
    }

    /**
     * True when more than 125 + addonTime minutes have passed since the converted open date and
     * the event is still IN_PLAY; with addonTime 10 the gap must exceed 135 minutes.
     */
    fun inStatusDetermineBets(addonTime:Int = 0): Boolean {
        val diff = DateUtil.getDiff(date, DateUtil(), TimeUnit.MINUTES)
        return diff > (125 + addonTime)//2:05 horas
                && (status == Status.IN_PLAY)
    }

    /**
     * Sorts by open timestamp ascending; events with equal timestamps compare as 0 whatever their
     * ids.
     */
    override fun compareTo(other: Event): Int {
        val thisTime = openDateTimeStamp
        val otherTime = other.openDateTimeStamp
        return if (thisTime < otherTime) -1 else if (thisTime == otherTime) 0 else 1
    }

    /*Json convert to Data Class*/
    override fun build(jsonObject: JsonObject): Event {
        val id = jsonObject.get("id").asInt
        val name = jsonObject.get("name").asString
        val marketCount = jsonObject.get("marketCount")?.asInt ?: 0
        val countryCode = jsonObject.get("countryCode")?.asString ?: ""
        // The timestamp may arrive as a floating value; "%.0f" rounds it to a whole number before
        // toLong, so 1234.6 becomes 1235, and a missing field gives 0.
        val openDateTimeStamp = String.format("%.0f",jsonObject.get("openDateTimeStamp")?.asDouble ?: 0.0).toLong()
        // A positive timestamp wins over the openDate string, and the current date is used when
        // neither is present.
        val openDate = if (openDateTimeStamp > 0) DateUtil(openDateTimeStamp)
            .getDateString(DateUtil.FORMAT)
        else jsonObject.get("openDate")?.asString ?: DateUtil().getDateString(DateUtil.FORMAT)

        val timezone = jsonObject.get("timezone")?.asString
            ?: DateUtil().timezone.id
        val totalMatched = jsonObject.get("totalMatched")?.asFloat ?: 0f
        val status= jsonObject.get("status")?.asString
            ?: Status.IN_PLAY.name
        return Event(
            keyId = "event_$id",
            id = id, name = name, marketCount = marketCount,
            countryCode = countryCode, openDate = openDate,
            openDateTimeStamp = openDateTimeStamp,
            timeZone = timezone,
            totalMatched = totalMatched,
            status = Status.valueOf(status)
        ).apply {
            // Each build call draws a new view id, so rebuilding the same event gives it a
            // different viewId.
            this.viewId = View.generateViewId()
            // A score in the payload marks the match as ended, with no clock; a missing home or
            // away value counts as 0.
            if (jsonObject.has("score")){
                this.match = Match(
                    jsonObject.getAsJsonObject("score")?.get("home")?.asInt ?: 0,
                    jsonObject.getAsJsonObject("score")?.get("away")?.asInt ?: 0,
                    Match.Status.MATCH_ENDED
                )
            }
        }
    }

    /**
     * Same mapping as the JSON builder, but missing values become the text "null": a missing id
     * fails toInt, while a missing name is stored as "null".
     */
    override fun build(data: DataSnapshot): Event {
        val id = "${data.child("id").value}".toInt()
        val name = "${data.child("name").value}"
        val marketCount = data.child("marketCount").value?.toString()?.toInt() ?: 0
        val countryCode = data.child("countryCode").value?.toString() ?: ""
        val openDateTimeStamp = String.format("%.0f",
            "${data.child("openDateTimeStamp").value ?: "0" }"
                .toDouble()
        ).toLong()
        val openDate = if (openDateTimeStamp > 0) DateUtil(openDateTimeStamp)
            .getDateString(DateUtil.FORMAT)
        else data.child("openDate").value?.toString() ?: DateUtil().getDateString(DateUtil.FORMAT)

        // Any non-null value is stringified as the timezone id, and the device zone is used when
        // the value is absent.
        val timezone = "${data.child("timezone").value ?: DateUtil().timezone.id}"
        val totalMatched = data.child("totalMatched").value?.toString()?.toFloat() ?: 0f
        val status= Status.valueOf("${data.child("status").value ?: Status.IN_PLAY.name}")

        return Event(
            keyId = "event_$id",
            id = id, name = name, marketCount = marketCount,
            countryCode = countryCode, openDate = openDate,
            openDateTimeStamp = openDateTimeStamp,
            timeZone = timezone,
            totalMatched = totalMatched,
            status = status
        ).apply {
            this.viewId = View.generateViewId()
            if (data.hasChild("score")){
                this.match = Match(
                    data.child("score").child("home").value?.toString()?.toInt() ?: 0,
                    data.child("score").child("away").value?.toString()?.toInt() ?: 0,
                    Match.Status.MATCH_ENDED
                )
            }
        }
    }

    /**
     * When both events have competition and eventType set, equality is id plus competition id plus
     * event type id; otherwise it is id plus name.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is Event) false
        else {
            if (other.isInitializedCompetitionAndEventType()
                    && this.isInitializedCompetitionAndEventType()){
                other.id == this.id && other.competition.id == this.competition.id
                        && other.eventType.id == this.eventType.id
            }
            else{
                other.id == this.id && other.name == this.name
            }
        }
    }

    /**
     * The hash includes competition and event type once both are set, so assigning them changes
     * the hash; do that before storing the event in a hash-based collection.
     */
    override fun hashCode(): Int {
        return if (isInitializedCompetitionAndEventType())
            id + name.hashCode() + competition.name.hashCode() + competition.id +
                    eventType.name.hashCode() + eventType.id
        else{
            id + name.hashCode()
        }
    }

    /**
     * No file descriptors are written, so 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Competition, eventType, match and date are not written; a parceled copy recomputes date in
     * init and arrives without the lateinit fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(keyId)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(marketCount)
        parcel.writeString(countryCode)
        parcel.writeString(openDate)
        parcel.writeLong(openDateTimeStamp)
        parcel.writeString(timeZone)
        parcel.writeFloat(totalMatched)
        parcel.writeString(status.name)
        parcel.writeInt(viewId)
    }

    /**
     * Parcelable requires a static CREATOR; the companion is named so it can serve as one.
     */
    companion object CREATOR : Parcelable.Creator<Event> {
        override fun createFromParcel(parcel: Parcel): Event {
            return Event(parcel)
        }

        override fun newArray(size: Int): Array<Event?> {
            return arrayOfNulls(size)
        }

        /**
         * Builds a temporary Event with id 0 to reuse its name splitting; this still runs init and
         * its timezone lookup.
         */
        fun getDisplayName(context: Context,name:String):String{
            return Event(0, name).getDisplayName(context)
        }
    }
}
