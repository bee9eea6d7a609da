/*
 * Holds a quiz read from a Firebase snapshot and builds its site tracking link with URL-encoded
 * user id and token; quizzes order by reward.
 */
package com.almetro.betsim.android.lib.admin

import com.google.firebase.database.DataSnapshot

import java.io.Serializable
import java.net.URLEncoder

class Quiz(val keyId: String,
           val name: String,
           val description: String,
           val lang: String,
           val image: String,
           val level: Int,
           val reward: Int,
           val slug: String) : Serializable, Comparable<Quiz> {
    /**
     * A missing child becomes the text "null" through toString, and level or reward then throws
     * NumberFormatException.
     */
    constructor(data: DataSnapshot) : this(data.key.toString(),
            data.child("name").value.toString(),
            data.child("description").value.toString(),
            data.child("lang").value.toString(),
            data.child("image").value.toString(),
            data.child("level").value.toString().toInt(),
            data.child("reward").value.toString().toInt(),
            data.child("slug").value.toString())

    val URL_WEBSITE = "https://app.quizby.net"

    fun getTrackingLink(token: String, uid: String) = "$URL_WEBSITE/$lang/quiz/$slug?u=${URLEncoder.encode(uid, "UTF-8")}&token=${URLEncoder.encode(token, "UTF-8")}"

    /**
     * Ascending by reward; equal rewards compare as zero whatever the other fields.
     */
    override fun compareTo(other: Quiz): Int {
        return this.reward.compareTo(other.reward)
    }
}
