/*
 * Models an FAQ topic with a name, image reference, order and list of items. It can be built from
 * a Firebase snapshot, from a Gson object through build, or from an Android Parcel. Topics and
 * items both sort by their order field.
 */
package com.almetro.betsim.android.lib.admin.support

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.cache.Cacheable

import java.io.Serializable
import java.util.ArrayList

class TopicFAQ(val name: String = "?", val imageRef: String = "", val order: Int = 1) : Comparable<TopicFAQ>, Parcelable,
    Cacheable {

    var items: ArrayList<Item> = ArrayList()

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together; null strings become empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt()
    ) {
        items = parcel.readSerializable() as ArrayList<Item>
    }

    /**
     * Missing name, image or order take the defaults, but a non-numeric order throws
     * NumberFormatException.
     */
    constructor(snapshot: DataSnapshot) : this(
        snapshot.child("name").getValue()?.toString() ?: "?",
        snapshot.child("image").getValue()?.toString() ?: "",
        snapshot.child("order").getValue()?.toString()?.toInt() ?: 1
    ) {
        // Items are added in snapshot child order, not sorted.
        snapshot.child("list").children.forEach {
            items.add(Item(it))
        }
    }

    class Item(val name: String, val description: String, val order: Int) : Comparable<Item>, Serializable {

        /**
         * Unlike the topic constructor, this has no defaults: a missing name or description
         * becomes the text "null", and a missing order makes toInt throw.
         */
        constructor(snapshot: DataSnapshot) : this(
            snapshot.child("name").getValue().toString(),
            snapshot.child("description").getValue().toString(),
            snapshot.child("order").getValue().toString().toInt()
        )

        override fun compareTo(other: Item) = order.compareTo(other.order)
    }

    override fun compareTo(other: TopicFAQ) = order.compareTo(other.order)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(imageRef)
        parcel.writeInt(order)
        parcel.writeSerializable(items)
    }

    override fun describeContents() = 0

    /**
     * Returns a new TopicFAQ and leaves this instance unchanged.
     */
    override fun build(jsonObject: JsonObject): Cacheable {
        val data = TopicFAQ(
            jsonObject.get("name")?.asString ?: "?",
            jsonObject.get("image")?.asString ?: "",
            jsonObject.get("order")?.asInt ?: 1
        )

        // A missing list yields a topic with no items.
        val list = jsonObject.get("list")?.asJsonObject ?: JsonObject()

        list.keySet().forEach {
            val itemsJsonObject = list.getAsJsonObject(it)

            val name = itemsJsonObject?.get("name")?.asString ?: "?"

            val description = itemsJsonObject?.get("description")?.asString ?: "?"

            val order = itemsJsonObject?.get("order")?.asInt ?: 1

            data.items.add(Item(name, description, order))
        }

        return data
    }

    /**
     * Android recreates parcelled topics through this companion named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<TopicFAQ> {
        override fun createFromParcel(parcel: Parcel): TopicFAQ {
            return TopicFAQ(parcel)
        }

        override fun newArray(size: Int): Array<TopicFAQ?> {
            return arrayOfNulls(size)
        }
    }
}
