/*
 * Models a betting market with its selections, built either from a Firebase DataSnapshot or from a
 * Gson JsonObject through the Cacheable build method. Both paths keep only selections whose fee is
 * above 1. The companion constants hold known market names, some written as regexes, and
 * getTypesList fixes their order, which compareTo uses to sort markets. getDisplayName and isType
 * compare the stored name with those constants, removing the regex escape backslashes before plain
 * comparisons. getDisplayName also maps known names to localized string resources.
 */
package com.almetro.betsim.android.data.network.models.betfair

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.cache.Cacheable
import java.util.regex.Pattern

class Market (
        val id: String = "",
        val name: String = "?",
        val selections:ArrayList<Selection> = arrayListOf()
) : Comparable<Market>, Cacheable{

    var viewId:Int = 0

    companion object {
        //constants

        const val MATCH_ODDS = "Match Odds"
        const val MONEY_LINE = "Moneyline"
        const val DOUBLE_CHANCE = "Double Chance"
        const val BOTH_TEAMS_TO_SCORE = "Both teams to Score?"
        const val GO_THE_DISTANCE = "Go The Distance"
        /**
         * Written as a regex; with the backslashes removed it reads Over/Under 2.5 Goals, which is
         * the form getDisplayName and isType compare against.
         */
        const val OVER_UNDER_GOALS_25 = "Over\\/Under 2\\.5 Goals"
        const val CORNERS_ODDS = "Corners Odds"
        /**
         * Regex whose group captures the player name; getDisplayName and isType match it with
         * find, while compareTo needs the whole name to match.
         */
        const val PLAYER_WIN_A_SET = "(.+) To Win A Set\\?"
        const val TOTAL_MATCH_POINTS = "Total Match Points"

        /**
         * The position of each entry is its sort rank in compareTo, so inserting an entry shifts
         * the rank of every later one.
         */
        fun getTypesList() : ArrayList<String> {
            return arrayListOf(
                    MATCH_ODDS,
                    MONEY_LINE,
                    DOUBLE_CHANCE,
                    BOTH_TEAMS_TO_SCORE,
                    GO_THE_DISTANCE,
                    OVER_UNDER_GOALS_25,
                    CORNERS_ODDS,
                    PLAYER_WIN_A_SET,
                    TOTAL_MATCH_POINTS
                    )
        }
    }

    constructor(id: String, name: String) : this(id, name, ArrayList())

    constructor(data: DataSnapshot)
            : this(
            id = data.child("id").value?.toString() ?: "",
            name = data.child("name").value?.toString() ?: "?"
    ){
        // Only selections with a fee above 1 are kept: a fee of 1.0 is dropped, while 1.01 stays.
        data.child("selection").children.forEach { selectionData ->
            val selection = Selection(selectionData)
            if (selection.fee > 1f) selections.add(selection)
        }
    }

    /**
     * Ignores the receiver's own fields and returns a new Market; a missing id becomes "?" here,
     * unlike the empty id that the DataSnapshot constructor gives.
     */
    override fun build(jsonObject: JsonObject): Market{
        val id = jsonObject.get("id")?.asString ?: "?"
        val name = jsonObject["name"]?.asString ?: "?"
        val market = Market(id, name)
        val selectionsJson = jsonObject.getAsJsonObject("selection") ?: JsonObject()
        // The selection object is keyed by arbitrary keys; each value is parsed through
        // Selection.build and filtered by the same fee rule.
        selectionsJson.keySet().forEach { key ->
            val selection = Selection()
            val selectionJson = selectionsJson.getAsJsonObject(key)
            val selectionBuilt = selection.build(selectionJson)
            if (selectionBuilt.fee > 1f) market.selections.add(selectionBuilt)
        }
        return market
    }

    fun getDisplayName (context: Context, eventTypeId:Int) : String{

        val customNameId = when {
            // Match Odds gets the match odds label only for the soccer event type; every other
            // sport shows the money line label.
            name == MATCH_ODDS -> when {
                eventTypeId == EventType.Companion.Soccer().id -> R.string.attr_market_name_match_odds
                else -> R.string.attr_market_name_money_line
            }
            name == MONEY_LINE -> R.string.attr_market_name_money_line
            name == DOUBLE_CHANCE -> R.string.attr_market_name_double_chance
            name == BOTH_TEAMS_TO_SCORE -> R.string.attr_market_name_both_teams_to_score
            name == GO_THE_DISTANCE -> R.string.attr_market_name_goe_the_distance
            name == OVER_UNDER_GOALS_25.replace("[\\\\]".toRegex(), "") -> R.string.attr_market_name_over_under_goals_25
            name == CORNERS_ODDS -> R.string.attr_market_name_corners_odds
            name == TOTAL_MATCH_POINTS -> R.string.attr_market_name_total_points
            else -> 0
        }

        val pattern = Pattern.compile(PLAYER_WIN_A_SET)
        val m = pattern.matcher(name)
        // This runs after the lookup but before its result is used, so a player set market takes
        // precedence over any resource id. replaceAll swaps the whole match for the resource text,
        // where a $1 reference would insert the captured player name.
        if (m.find()) return m.replaceAll(context.getString(R.string.attr_market_name_player_win_a_set))

        // Fallback for names that differ in casing or spacing: "MATCH ODDS" becomes "matchodds"
        // and gets the match odds label, and any other name is shown unchanged.
        return if (customNameId > 0) context.getString(customNameId) else when {
            """(matchodds|moneyline)""".toRegex().containsMatchIn(name.replace(" ", "").toLowerCase()) -> context.getString(R.string.attr_market_name_match_odds)
            else -> name
        }
    }

    fun isType(type: String): Boolean {
        // Backslashes are removed from type so escaped constants compare as plain text; the player
        // set regex is the only type that is also tried as a pattern.
        return name == type.replace("[\\\\]".toRegex(), "") || type == PLAYER_WIN_A_SET && Pattern.compile(PLAYER_WIN_A_SET).matcher(name).find()

    }

    fun isTypeMatchOdds() : Boolean {
        return name == MATCH_ODDS  || name == MONEY_LINE
    }

    override fun compareTo(other: Market): Int {

        fun getIndex(marketName:String) : Int {
            getTypesList().forEachIndexed { index, regex ->
                val pattern = Pattern.compile(regex)
                val m = pattern.matcher(marketName)
                // A name equal to its entry also counts, for entries such as "Both teams to Score?"
                // that are not escaped as regexes.
                if (m.matches() || marketName == regex) {
                    return index
                }
            }
            // Names that match no entry rank 0, the same as Match Odds, so they sort level with
            // it.
            return 0
        }
        return getIndex(name).compareTo(getIndex(other.name))

    }

}
