/*
 * Turns a Firebase DataSnapshot of flat keys into a Bet made of EventType, Competition, Event,
 * Market and Selection objects, and marks the event IN_PLAY once its date has passed. Multiple
 * holds a combined bet's totals and outcome counters, built from a snapshot or restored from a
 * Parcel. Bet and Multiple sort the same way: when either side is ACTIVE or IN_PLAY they compare
 * by that status's position in Selection.Status, otherwise the newer timestamp sorts first.
 * getDisplayCount looks up a localized label for a selection count by resource name.
 */
package com.almetro.betsim.android.data.network.models.betfair

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util
import java.util.Locale

class Bet(data: DataSnapshot) : Comparable<Bet> {

    var date: DateUtil
    var timestamp: Long
    var eventType: EventType
    var competition: Competition
    var event: Event
    var market: Market
    var selection: Selection
    var id: String
    var resolved: Boolean
    var bonus_rate: Int
    var refKeyMultiple: String? = null

    init {

        // Stored as a number that may carry a fraction; rounded to a whole long
        val eventDateStr = data.child("event_date").value?.toString() ?: "0"
        // A missing key gives "0" and so 0; "1700000000000.6" becomes 1700000000001.
        val eventDate: Long =
            String.format("%.0f", eventDateStr.toDouble()).toLong()

        this.id = data.child("id").value.toString()

        // The same id and name variables are reused for each part, and the event type name is
        // always "Undefined".
        var id = data.child("event_type_id").value.toString().toInt()
        var name = "Undefined"
        this.eventType = EventType(id, name)

        id = data.child("competition_id").value.toString().toInt()
        name = data.child("competition_name").value.toString()
        this.competition = Competition(id, name)

        id = data.child("event_id").value.toString().toInt()
        name = data.child("event_name").value.toString()
        // Event keeps both the formatted date text and the raw event_date number.
        val date = DateUtil(eventDate).getDateString(DateUtil.FORMAT)
        this.event = Event(id, name, date, eventDate)

        // Unlike the other ids, the market id stays a String.
        val stringId = data.child("market_id").value.toString()
        name = data.child("market_name").value.toString()
        this.market = Market(stringId, name)

        id = data.child("selection_id").value.toString().toInt()
        name = data.child("selection_name").value.toString()
        val fee = data.child("fee").value.toString().toDouble()
        val status = data.child("status").value.toString()
        // A missing value defaults to 0, but a missing fee throws.
        val value = data.child("value").value?.toString()?.toLong() ?: 0L
        this.selection = Selection(id, name, fee, status, value)

        val ts = data.child("timestamp").value?.toString() ?: "0"
        this.timestamp = String.format("%.0f", ts.toDouble()).toLong()

        // Only "true" in any letter case gives true, so a missing key reads as false.
        this.resolved =
            data.child("resolved").value.toString().toBoolean()
        this.bonus_rate = data.child("bonus_rate").value?.toString()?.toInt() ?: 0
        this.refKeyMultiple =
            data.child("ref_multiple").value?.toString()

        // Check for in play
        val date_now = DateUtil()
        // This runs after event is built, so the live status replaces the one Event started with.
        if (this.event.date.beforeDate(date_now)) {
            this.event.status = Event.Status.IN_PLAY
        }
        // The bet's own date comes from its placement timestamp, not from the event date.
        this.date = DateUtil(this.timestamp)
    }

    fun toUserBetSelection(): UserBetSelection {
        return UserBetSelection(this.market, this.selection)
    }

    /**
     * When either side is ACTIVE or IN_PLAY, timestamps are ignored, so two ACTIVE bets compare
     * equal. Otherwise the order is newest first: this.timestamp 200 against other.timestamp 100
     * gives -1.
     */
    override fun compareTo(other: Bet): Int {
        return if (this.selection.status === Selection.Status.ACTIVE || this.selection.status === Selection.Status.IN_PLAY
            || other.selection.status === Selection.Status.ACTIVE || other.selection.status === Selection.Status.IN_PLAY) {
            Selection.Status.values().indexOf(this.selection.status)
                .compareTo(Selection.Status.values().indexOf(other.selection.status))
        } else if (other.timestamp < this.timestamp) {
            -1
        } else if (other.timestamp == this.timestamp) {
            0
        } else {
            1
        }
    }

    fun isMultiple(): Boolean {
        // The stored field can hold the literal text "null", which counts the same as no
        // reference.
        return this.refKeyMultiple != null && this.refKeyMultiple != "null"
    }

    class Multiple(
        val id: String?,
        val fee: Double,
        val value: Long,
        val totalSelections: Int,
        val bonus_rate: Int = 0,
        val timestamp: Long? = null,
        var status: Selection.Status = Selection.Status.ACTIVE,
        var resolved: Boolean = false
    ) : Parcelable, Comparable<Multiple> {
        // constructor
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readDouble(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readValue(Long::class.java.classLoader) as Long?,
            try {
                // An unknown or missing status name falls back to ACTIVE instead of throwing.
                Selection.Status.valueOf(
                    parcel.readString() ?: Selection.Status.ACTIVE.name
                )
            } catch (ex: Exception) {
                Selection.Status.ACTIVE
            },
            parcel.readString()?.toBoolean() ?: false
        ) {
            // This body runs after the counters initializer below, so the parcelled counters
            // replace the default ones built from totalSelections.
            this.counters.total = parcel.readInt()
            this.counters.resolved = parcel.readInt()
            this.counters.winners = parcel.readInt()
            this.counters.losers = parcel.readInt()
            this.counters.canceled = parcel.readInt()
        }


        class Counters(
            var total: Int,
            var resolved: Int = 0,
            var winners: Int = 0,
            var losers: Int = 0,
            var canceled: Int = 0
        ) {
            /**
             * Counts the selections that were not canceled, falling back to total when all are
             * canceled. For example, total 5 with 2 canceled gives 3, and total 3 with 3 canceled
             * gives 3.
             */
            val countSelection: Int
                get() {
                    val result = this.total - this.canceled
                    return if (result != 0) result else this.total
                }
        }

        /**
         * A missing timestamp counts as the current time, read separately for each side. Two null
         * timestamps can therefore differ by a few milliseconds.
         */
        override fun compareTo(other: Multiple): Int {
            return if (this.status === Selection.Status.ACTIVE || this.status === Selection.Status.IN_PLAY
                || other.status === Selection.Status.ACTIVE || other.status === Selection.Status.IN_PLAY) {
                Selection.Status.values().indexOf(this.status)
                    .compareTo(Selection.Status.values().indexOf(other.status))
            } else if ((other.timestamp ?: DateUtil().getTimeStamp()) < (this.timestamp
                    ?: DateUtil().getTimeStamp())
            ) {
                -1
            } else if ((other.timestamp ?: DateUtil().getTimeStamp()) == (this.timestamp
                    ?: DateUtil().getTimeStamp())
            ) {
                0
            } else {
                1
            }
        }

        /**
         * Starts with only total set. The parcel constructor and loadFromDataSnapshot then fill in
         * the rest.
         */
        var counters = Counters(
            total = this.totalSelections
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeDouble(fee)
            parcel.writeLong(value)
            parcel.writeInt(totalSelections)
            parcel.writeInt(bonus_rate)
            // writeValue is used so that a null timestamp survives the round trip.
            parcel.writeValue(timestamp)
            parcel.writeString(status.name)
            // resolved travels as text and is read back with toBoolean.
            parcel.writeString(resolved.toString())
            parcel.writeInt(counters.total)
            parcel.writeInt(counters.resolved)
            parcel.writeInt(counters.winners)
            parcel.writeInt(counters.losers)
            parcel.writeInt(counters.canceled)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android finds Parcelable creators through a static field named CREATOR, which this named
         * companion provides.
         */
        companion object CREATOR : Parcelable.Creator<Multiple> {
            override fun createFromParcel(parcel: Parcel): Multiple {
                return Multiple(parcel)
            }

            override fun newArray(size: Int): Array<Multiple?> {
                return arrayOfNulls(size)
            }

            /**
             * Missing keys default to zero or false. An unknown status name throws
             * IllegalArgumentException here, unlike the parcel path.
             */
            fun loadFromDataSnapshot(data: DataSnapshot): Multiple {
                val id: String = data.child("id").value.toString()
                val fee = data.child("fee").value?.toString()?.toDouble() ?: 0.0
                val value =
                    data.child("value").value?.toString()?.toLong() ?: 0L
                val timestamp =
                    data.child("timestamp").value?.toString()?.toLong() ?: 0L
                val resolved =
                    data.child("resolved").value?.toString()?.toBoolean() ?: false
                val status =
                    Selection.Status.valueOf(
                        data.child("status").value?.toString()
                            ?: Selection.Status.ACTIVE.name
                    )
                val bonus_rate =
                    data.child("bonus_rate").value?.toString()?.toInt() ?: 0
                // totalSelections is taken from counters/total, not from a top-level key.
                val total_selections =
                    data.child("counters")
                        .child("total").value?.toString()?.toInt() ?: 0

                return Multiple(
                    id = id,
                    fee = fee,
                    value = value,
                    totalSelections = total_selections,
                    bonus_rate = bonus_rate,
                    timestamp = timestamp,
                    status = status,
                    resolved = resolved
                ).also {
                    // This repeats the total already set through totalSelections, so both stay
                    // equal.
                    it.counters.total = total_selections
                    it.counters.winners =
                        data.child("counters").child("winners").value?.toString()?.toInt() ?: 0
                    it.counters.losers =
                        data.child("counters").child("losers").value?.toString()?.toInt() ?: 0
                    it.counters.canceled =
                        data.child("counters").child("canceled").value?.toString()?.toInt() ?: 0
                    it.counters.resolved =
                        data.child("counters").child("resolved").value?.toString()?.toInt() ?: 0
                }
            }

            fun getDisplayCount(context: Context, count: Int): String {
                // A count of 3 looks up the string resource "attr_mult_num_3".
                val res_key = "attr_mult_num_$count"
                return try {
                    val attr_id =
                        context.resources.getIdentifier(res_key, "string", context.packageName)
                    // The text is fetched in the account's language, not the device locale.
                    Util.getLocaleStringResource(
                        context,
                        attr_id,
                        Locale(UserAccount.lang)
                    )
                } catch (ex: Exception) {
                    // Any failure in the lookup shows the bare number, for example "3".
                    count.toString()
                }
            }
        }
    }

}
