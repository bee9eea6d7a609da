/*
 * Represents a competition with a numeric id, name, market count and region. Both build methods
 * parse a Firebase snapshot or a Gson object and hand the fields to createInstance, which also
 * assigns a view id and event count. The display helpers look up string and drawable resources by
 * names made from the id and region, falling back to the raw name, the region or an international
 * flag. Competitions sort by numeric id.
 */
package com.almetro.betsim.android.data.network.models.betfair

import android.content.Context
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.config.Config
import java.io.Serializable

class Competition(val keyId: String = "",
                  var id: Int = 0,
                  val name: String = "",
                  val marketCount: Int = 0,
                  val region: String = "") : BetfairObject, Comparable<Competition>, Serializable {

  /**
   * Derives keyId from the id, so id 42 gives "competition_42"; marketCount and region keep their
   * defaults.
   */
  constructor(id: Int, name: String) : this("competition_$id", id, name)

  /**
   * Not constructor parameters, so they are set only through createInstance or by direct
   * assignment.
   */
  var viewId: Int = 0
  var eventCount: Int = 0

  fun getDisplayName(context: Context): String {
    return try {
      // getIdentifier returns 0 when no resource matches, and getString(0) throws, so the catch
      // returns the plain name.
      context.resources.getString(context.resources.getIdentifier("competition_$id", "string", context.packageName))
    } catch (e: Exception) {
      name
    }
  }

  fun getRegionName(context: Context): String {
    return try {
      context.resources.getString(context.resources.getIdentifier("attr_country_${region.toLowerCase()}", "string", context.packageName))
    } catch (e:Exception){
      region
    }
  }

  fun getResourceDrawableRegion(context: Context): Int {
    if (id == Config.COMPETITION_ID_FIFA_WORLD_CUP) {
      return R.drawable.ic_world_cup
    }
    val regionId = try {
      val regionDrawable = context.resources.getIdentifier("flag_${region.toLowerCase()}", "drawable", context.packageName)
      // A missing drawable yields 0 rather than an exception, hence this check.
      if (regionDrawable <= 0) {
        R.drawable.flag_international
      } else {
        regionDrawable
      }
    } catch (e: Exception) {
      R.drawable.flag_international
    }
    return regionId
  }

  override fun compareTo(other: Competition): Int {
    return this.id.compareTo(other.id)
  }

  override fun build(data: DataSnapshot): Competition {
    // Absent fields fall back to 0 or "???", but a non-numeric value makes parseInt throw.
    val id = Integer.parseInt(data.child("id").value?.toString() ?: "0")
    val name = data.child("name").value?.toString() ?: "???"
    val region = data.child("region").value?.toString() ?: ""
    val marketCount = Integer.parseInt(data.child("marketCount").value?.toString() ?: "0")
    val eventCount = Integer.parseInt(data.child("eventCount").value?.toString() ?: "0")
    return createInstance(id, name, marketCount, region, eventCount)
  }

  override fun build(jsonObject: JsonObject): Competition {
    // id, name and region must be present here; only the two counts default to 0.
    val id = jsonObject["id"].asInt
    val name = jsonObject["name"].asString
    val region = jsonObject["region"].asString
    val marketCount = jsonObject["marketCount"]?.asInt ?: 0
    val eventCount = jsonObject["eventCount"]?.asInt ?: 0
    return createInstance(id, name, marketCount, region, eventCount)
  }

  private fun createInstance(id: Int, name: String, marketCount: Int, region: String, eventCount: Int): Competition {
    return Competition("competition_$id", id, name, marketCount, region).apply {
      this.viewId = View.generateViewId()
      this.eventCount = eventCount
    }
  }
}
