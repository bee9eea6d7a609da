/*
 * Models one outcome of a market with its odds fee, settlement status and value, built from a
 * DataSnapshot, a Gson JsonObject or raw fields. getDisplayName turns the raw name into user text
 * in stages. It first formats double-chance names with the team names, then tries fixed labels and
 * the points over/under patterns. After that it tries a per-player string resource, then the
 * Config player map, and finally returns the name itself. compareTo orders draw, double-chance and
 * yes/no outcomes by a fixed list.
 */
package com.almetro.betsim.android.data.network.models.betfair

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.cache.Cacheable
import com.almetro.betsim.android.lib.config.Config
import java.util.regex.Pattern

class Selection(
        val id: Int = 0,
        val name: String = "?",
        val fee: Double = .0,
        val status: Status = Status.ACTIVE,
        val value: Long = 0
) : Comparable<Selection>, Cacheable {

    enum class Status{
        IN_PLAY,
        ACTIVE,
        WINNER,
        LOSER,
        REMOVED,
        REJECTED
    }

    /**
     * A status text that matches no Status constant falls back to ACTIVE instead of throwing.
     */
    constructor(id: Int, name: String, fee: Double, status: String, value: Long)
            : this(
            id = id,
            name = name,
            fee = fee,
            status = try {
                Status.valueOf(status)
            } catch (e: Exception) {
                Status.ACTIVE
            },
            value = value
    )

    /**
     * A missing status defaults to IN_PLAY and value stays 0. A status text not in Status makes
     * valueOf throw, and so does a non-numeric id or fee.
     */
    constructor(data: DataSnapshot)
            : this(
            id = data.child("id").value?.toString()?.toInt() ?: 0,
            name = data.child("name").value?.toString() ?: "?",
            fee = data.child("fee").value?.toString()?.toDouble() ?: .0,
            status = Status.valueOf(data.child("status").value?.toString() ?: Status.IN_PLAY.name)
    )

    /**
     * Follows the same field rules as the DataSnapshot constructor; value is always 0 whatever the
     * JSON holds, and the receiver's fields are not used.
     */
    override fun build(jsonObject: JsonObject): Selection {
        val id = jsonObject["id"]?.asInt ?: 0
        val name = jsonObject["name"]?.asString ?: "?"
        val fee = jsonObject["fee"]?.asDouble ?: 0.0
        val status = Status.valueOf(jsonObject["status"]?.asString ?: Status.IN_PLAY.name)
        val value = 0L
        return Selection(id, name, fee, status, value)

    }

    fun getDisplayName(context: Context, homeTeamName: String, awayTeamName: String): String {

        // Double-chance outcomes need team names: "home or away" takes both, "home or draw" takes
        // only homeTeamName and "draw or away" only awayTeamName.
        when (name.toLowerCase()) {
            "home or away" -> return context.getString(R.string.ui_label_format_home_or_away).format(homeTeamName, awayTeamName)
            "home or draw" -> return context.getString(R.string.ui_label_format_home_or_draw).format(homeTeamName)
            "draw or away" -> return context.getString(R.string.ui_label_format_draw_or_away).format(awayTeamName)
        }

        var customNameId = when (name.toLowerCase()) {
            "no" -> R.string.ui_label_no
            "yes" -> R.string.ui_label_yes
            "the draw", "draw" -> R.string.ui_label_draw
            "over 2.5 goals" -> R.string.ui_label_over_25_goals
            "under 2.5 goals" -> R.string.ui_label_under_25_goals
            "9 or less" -> R.string.ui_label_9_or_less
            "13 or more" -> R.string.ui_label_13_or_more
            else -> 0
        }

        // Total Match Points selections
        var pattern = Pattern.compile("under (.+)pts")
        // Both patterns run on the lowercased name before the fixed labels are returned. For
        // example, "Under 215.5pts" becomes "under 215.5pts" and its whole match is replaced by
        // the under resource text.
        var m = pattern.matcher(name.toLowerCase())
        if (m.find()) return m.replaceAll(context.getString(R.string.attr_selection_name_total_points_under))
        pattern = Pattern.compile("over (.+)pts")
        m = pattern.matcher(name.toLowerCase())
        if (m.find()) return m.replaceAll(context.getString(R.string.attr_selection_name_total_points_over))

        if (customNameId > 0) return context.getString(customNameId)

        return try {
            // The resource name is player_ plus the lowercased name without spaces, so "Home Team"
            // looks up player_hometeam. getIdentifier gives 0 when no such resource exists, and
            // getString(0) then throws, which sends control to the catch.
            context.getString(context.resources.getIdentifier("player_" + name.toLowerCase().replace(" ", ""), "string", context.packageName))
        } catch (e: Exception) {
            // Falls back to the Config display map, and then to the raw name.
            Config.dataDisplayPlayers[name] ?: name
        }
    }

    override fun compareTo(other: Selection): Int {
        // Names absent from this list get index -1 and so sort before every listed name; for
        // example, a team name comes before "Draw", which comes before "Yes".
        val orderToCompare = arrayListOf("draw", "the draw", "home or draw", "draw or away", "home or away", "yes", "no")
        return orderToCompare.indexOf(name.toLowerCase()).compareTo(orderToCompare.indexOf(other.name.toLowerCase()))
    }
}
