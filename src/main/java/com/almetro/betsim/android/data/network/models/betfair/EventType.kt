/*
 * Models a sports category read from a Firebase DataSnapshot or a Gson JsonObject, and ties its
 * numeric id to a built-in Sport description holding an icon, market-name patterns and a result
 * formatter. The build methods never read the receiver's own fields and always return a new
 * instance through createInstance, so any instance, such as a default EventType(), can act as the
 * parser. getSportInfo maps the id to a fresh Sport subclass instance, and getIcon depends on it.
 * Sorting goes through compareTo, whose mode comes from the sortBy field of the other object in
 * each comparison.
 */
package com.almetro.betsim.android.data.network.models.betfair

import android.content.Context
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.R
import java.io.Serializable
import java.util.regex.Pattern

class EventType(val keyId: String = "", val id: Int = 0, val name: String = "", val marketCount: Int = 0) : BetfairObject, Serializable, Comparable<EventType> {

    /**
     * Derives keyId from the id, so EventType(7, "Horse Racing") gets keyId "event_type_7" and a
     * marketCount of 0.
     */
    constructor(id: Int, name: String): this("event_type_$id", id,name, 0)

    var eventCount = 0

    /**
     * Stays 0 for objects made by a constructor; only createInstance gives it a value from
     * View.generateViewId.
     */
    var viewId = 0

    var imageRef = ""

    var sortBy = SortBy.EVENT_COUNT

    enum class SortBy {

        EVENT_COUNT, ID
    }

    companion object {

        /**
         * Each id is read by building a throwaway Sport instance when the companion is
         * initialised; every Sport subclass appears in exactly one of these two arrays, 11 here
         * and 17 in SPORTS_TEAMS.
         */
        val SPORTS_ONE_PLAYER = listOf(
                Golf().id,
                HorseRacing().id,
                MotorSport().id,
                SpecialBets().id,
                Cycling().id,
                Darts().id,
                Athletics().id,
                GreyhoundRacing().id,
                FinancialBets().id,
                Politics().id,
                MixedMartialArts().id
        ).toIntArray()

        val SPORTS_TEAMS = listOf(
                Soccer().id,
                Tennis().id,
                Cricket().id,
                RugbyUnion().id,
                Boxing().id,
                RugbyLeague().id,
                Snooker().id,
                AmericanFootball().id,
                Baseball().id,
                Basketball().id,
                IceHockey().id,
                AustralianRules().id,
                Handball().id,
                Netball().id,
                Volleyball().id,
                GaelicGames().id,
                ESports().id
        ).toIntArray()

        interface SportInterface {
            fun getResultString(context: Context, event: Event): String
            fun containMarket(marketName: String): Boolean
        }

        /**
         * An empty markets list makes containMarket return false for every name.
         */
        open class Sport(
                val id: Int,
                val icon: Int,
                val markets: ArrayList<String> = arrayListOf()
        ) : SportInterface {

            override fun getResultString(context: Context, event: Event): String {
                return "${event.name}(Not results)"
            }

            /**
             * Each entry is compiled as a regex on every call, and matches() needs the whole
             * market name to fit, so "Over/Under 2.5 Goals" matches Soccer's pattern while
             * "Over/Under 3.5 Goals" does not.
             */
            override fun containMarket(marketName: String): Boolean {
                markets.forEach { marketPattern ->
                    if (Pattern.compile(marketPattern).matcher(marketName).matches() ) {
                        return true
                    }
                }
                return false
            }
        }

        class Soccer() : Sport(
                1,
                R.drawable.ic_sport_soccer,
                arrayListOf(
                        "Match Odds",
                        "Double Chance",
                        "Both teams to Score\\?",
                        "Over\\/Under 2\\.5 Goals",
                        "Corners Odds"
                )
        ) {
            /**
             * Builds two lines, the home team with its score and then the away team with its
             * score, and falls back to the "(Not results)" text when the event has no match data.
             */
            override fun getResultString(context: Context, event: Event): String {
                return if (event.match != null) {
                    "${event.getHomeTeam(context, true)} (${event.match!!.scoreHome})\n" +
                            "${event.getAwayTeam(context, true)}  (${event.match!!.scoreAway}) "
                } else {
                    super.getResultString(context, event) }
            }
        }

        class Tennis() : Sport(
                2,
                R.drawable.ic_sport_tennis,
                arrayListOf(
                        "Match Odds",
                        "(.+) To Win A Set\\?"
                )
        )

        class Golf() : Sport(
                3,
                R.drawable.ic_sport_golf
        )

        class Cricket() : Sport(
                4,
                R.drawable.ic_sport_cricket,
                arrayListOf(
                        "Match Odds"
                )
        )

        class RugbyUnion() : Sport(
                5,
                R.drawable.ic_sport_rugby_union,
                arrayListOf(
                        "Match Odds"
                )
        )

        class Boxing() : Sport(
                6,
                R.drawable.ic_sport_boxing,
                arrayListOf(
                        "Match Odds",
                        "Go The Distance"
                )
        )

        class HorseRacing() : Sport(
                7,
                R.drawable.ic_sport_horse_racing
        )

        class MotorSport() : Sport(
                8,
                R.drawable.ic_sport_motors
        )

        class SpecialBets() : Sport(
                10,
                R.drawable.ic_sport_special
        )

        class Cycling() : Sport(
                11,
                R.drawable.ic_sport_cycling
        )

        class RugbyLeague() : Sport(
                1477,
                R.drawable.ic_sport_rugby_league,
                arrayListOf(
                        "Match Odds"
                )
        )

        class Darts() : Sport(
                3503,
                R.drawable.ic_sport_darts
        )

        class Athletics() : Sport(
                3988,
                R.drawable.ic_sport_athletics
        )

        class GreyhoundRacing() : Sport(
                4339,
                R.drawable.ic_sport_greyhound_racing
        )

        class FinancialBets() : Sport(
                6231,
                R.drawable.ic_sport_financial
        )

        class Snooker() : Sport(
                6422,
                R.drawable.ic_sport_snooker,
                arrayListOf("Match Odds")
        )

        class AmericanFootball() : Sport(
                6423,
                R.drawable.ic_sport_american_football,
                arrayListOf("Moneyline")
        )

        class Baseball() : Sport(
                7511,
                R.drawable.ic_sport_baseball,
                arrayListOf("Match Odds")
        )

        class Basketball() : Sport(
                7522,
                R.drawable.ic_sport_basketball,
                arrayListOf("Moneyline",
                        "Total Match Points")
        )

        class IceHockey() : Sport(
                7524,
                R.drawable.ic_sport_ice_hockey,
                arrayListOf("Moneyline")
        )

        class AustralianRules() : Sport(
                61420,
                R.drawable.ic_sport_australian_rules,
                arrayListOf("Match Odds")
        )

        class Handball() : Sport(
                468328,
                R.drawable.ic_sport_handball,
                arrayListOf("Match Odds")
        )

        class Netball() : Sport(
                606611,
                R.drawable.ic_sport_netball,
                arrayListOf("Match Odds")
        )

        class Volleyball() : Sport(
                998917,
                R.drawable.ic_sport_volleyball,
                arrayListOf("Match Odds")
        )

        class GaelicGames() : Sport(
                2152880,
                R.drawable.ic_sport_gaelic_games,
                arrayListOf(
                        "Match Odds"
                )
        )

        class Politics() : Sport(
                2378961,
                R.drawable.ic_sport_politics
        )

        class MixedMartialArts() : Sport(
                26420387,
                R.drawable.ic_sport_mixed_martial_arts
        )

        class ESports() : Sport(
                27454571,
                R.drawable.ic_sports_electronics,
                arrayListOf(
                        "Match Odds"
                )
        )
    }

    override fun build(data: DataSnapshot): EventType {
        // A missing id makes value null, whose toString() is "null", so toInt() throws a
        // NumberFormatException; a missing name becomes the text "null".
        val id = data.child("id").value.toString().toInt()
        val name = data.child("name").value.toString()
        // Optional counts default to 0, and a stored value that is not an integer string still
        // throws when toInt() runs.
        val marketCount = data.child("marketCount").value?.run {
            toString().toInt()
        } ?: 0
        val eventCount = data.child("eventCount").value?.run {
            toString().toInt()
        } ?: 0
        // The "_image" child is optional and becomes an empty imageRef when absent.
        val image = data.child("_image").value?.run { toString() } ?: ""

        return createInstance(id, name, image, marketCount, eventCount)
    }


    override fun build(jsonObject: JsonObject): EventType {
        // A missing "id" or "name" key returns null from the lookup, and calling asInt or asString
        // on it throws, while the optional keys below fall back to 0 or an empty string.
        val id = jsonObject["id"].asInt
        val name = jsonObject["name"].asString
        val marketCount = jsonObject["marketCount"]?.run { asInt } ?: 0
        val eventCount = jsonObject["eventCount"]?.run { asInt } ?: 0
        val image = jsonObject["_image"]?.run { asString } ?: ""

        return createInstance(id, name, image, marketCount, eventCount)
    }

    /**
     * The mode comes from other.sortBy, not this object's sortBy. ID sorts ascending. EVENT_COUNT
     * compares the other's count with this one's, so the order is descending: with this at 5 and
     * other at 9, 9.compareTo(5) is 1 and this sorts after other.
     */
    override fun compareTo(other: EventType): Int {
        return when (other.sortBy) {

            SortBy.ID -> id.compareTo(other.id)

            else -> other.eventCount.compareTo(eventCount)
        }
    }

    /**
     * This is the only place that assigns viewId, giving each parsed object its own id.
     */
    private fun createInstance(id: Int, name: String, image: String, marketCount: Int, eventCount: Int): EventType {
        return EventType("event_type_$id", id, name, marketCount).also {
            it.eventCount = eventCount
            it.viewId = View.generateViewId()
            it.imageRef = image
        }
    }

    /**
     * Looks up a string resource whose name equals keyId, such as "event_type_1". When none
     * exists, getIdentifier returns 0, getString(0) throws, and the catch returns the raw name.
     */
    fun getName(context: Context): String {
        return try {
            context.run {
                resources.getString(resources.getIdentifier(keyId, "string", packageName))
            }
        } catch (ex: Exception) {
            name
        }
    }

    /**
     * Throws the same exception as getSportInfo for ids that have no Sport subclass.
     */
    fun getIcon(): Int {
        return getSportInfo().icon
    }

    /**
     * Checks only the argument and ignores this object's id, so it can be called on any instance.
     */
    fun is_sport_one_player(event_type_id: Int): Boolean = event_type_id in SPORTS_ONE_PLAYER

    fun is_sport_teams(event_type_id: Int): Boolean = event_type_id in SPORTS_TEAMS

    fun isSport(sport: Sport): Boolean = sport.id == id

    /**
     * Builds a candidate instance for each branch just to read its id, then returns a new instance
     * of the match. Ids with no branch, such as 9, throw a plain Exception, and callers like
     * getIcon pass that on.
     */
    fun getSportInfo(): Sport {
        return when (id) {
            Soccer().id -> Soccer()
            Tennis().id -> Tennis()
            Golf().id -> Golf()
            Cricket().id -> Cricket()
            RugbyUnion().id -> RugbyUnion()
            Boxing().id -> Boxing()
            HorseRacing().id -> HorseRacing()
            MotorSport().id -> MotorSport()
            SpecialBets().id -> SpecialBets()
            Cycling().id -> Cycling()
            RugbyLeague().id -> RugbyLeague()
            Darts().id -> Darts()
            Athletics().id -> Athletics()
            GreyhoundRacing().id -> GreyhoundRacing()
            FinancialBets().id -> FinancialBets()
            Snooker().id -> Snooker()
            AmericanFootball().id -> AmericanFootball()
            Baseball().id -> Baseball()
            Basketball().id -> Basketball()
            IceHockey().id -> IceHockey()
            AustralianRules().id -> AustralianRules()
            Handball().id -> Handball()
            Netball().id -> Netball()
            Volleyball().id -> Volleyball()
            GaelicGames().id -> GaelicGames()
            Politics().id -> Politics()
            MixedMartialArts().id -> MixedMartialArts()
            ESports().id -> ESports()
            else -> throw Exception("Event Type Undenfined")
        }
    }

}
