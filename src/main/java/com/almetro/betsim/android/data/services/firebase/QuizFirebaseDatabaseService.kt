/*
 * Reads the quiz list and per-user quiz tracking entries from a separate quiz database. Tracking
 * entries live under track/<uid> as one pushed child per started quiz, holding a token, a status,
 * the reward and timestamps. generateTrackingToken picks a random token, checks that none of the
 * user's entries uses it, writes a new OPEN entry and only then returns the token. isComplete and
 * getListByStatus read those same entries by index_complete and status.
 */
package com.almetro.betsim.android.data.services.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService
import com.almetro.betsim.android.lib.admin.Quiz
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.utils.Util

object QuizFirebaseDatabaseService : FirebaseDatabaseService {
    //database URL
    override val database: FirebaseDatabase =
            FirebaseDatabase.getInstance("https://quiz-database.example/")

    /**
     * Keeps only quizzes for the language whose app child equals true. Entries where it is missing
     * or has any other value are left out.
     */
    fun getQueryQuizzesByLang(lang: String): Query =
            reference.child("list").child(lang).orderByChild("app").equalTo(true)

    /**
     * Reads once the user's entries whose index_complete equals the quiz key and reports true if
     * any match. A cancelled read also reports false, so the callback cannot tell an error from an
     * incomplete quiz.
     */
    fun isComplete(quiz: Quiz, userAccount: UserAccount, callback: (Boolean) -> Unit) {
        reference.child("track")
                .child(userAccount.uid)
                .orderByChild("index_complete")
                .equalTo(quiz.keyId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {

                        callback.invoke(false)
                    }

                    override fun onDataChange(data: DataSnapshot) {

                        callback.invoke(data.hasChildren())
                    }

                })
    }

    /**
     * Compares status as an exact string, for example "OPEN" as written when an entry is created.
     */
    fun getListByStatus(status: String, userAccount: UserAccount): Query =
            reference.child("track")
                    .child(userAccount.uid)
                    .orderByChild("status").equalTo(status)

    fun generateTrackingToken(quiz: Quiz, userAccount: UserAccount, callback: (String) -> Unit, attempt: Int = 1) {
        // The token is 15 characters from Util, and it is checked for uniqueness only among this
        // user's own entries.
        val token = Util.generateRandomString(15, true)
        reference.child("track")
                .child(userAccount.uid)
                .orderByChild("token")
                .equalTo(token)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    // A cancelled lookup reruns the whole generation with attempt + 1, which also
                    // draws a new token.
                    override fun onCancelled(error: DatabaseError) {

                        App.newAttempt(error, {
                            generateTrackingToken(quiz, userAccount, callback, (attempt + 1))
                        }, attempt)
                    }

                    override fun onDataChange(data: DataSnapshot) {
                        // exists() is true as soon as any of the user's entries already carries
                        // this token.
                        if (data.exists()) {
                            // token already taken: start over with a new one
                            generateTrackingToken(quiz, userAccount, callback)
                        } else {
                            // timestamp_created is a server placeholder that Firebase fills with
                            // its own time on write, and timestamp_completed stays 0 while the
                            // status is OPEN.
                            val map = mutableMapOf(
                                    "token" to token,
                                    "user_id" to userAccount.uid,
                                    "quiz_id" to quiz.keyId,
                                    "lang" to quiz.lang,
                                    "reward" to quiz.reward,
                                    "timestamp_created" to ServerValue.TIMESTAMP,
                                    "timestamp_completed" to 0,
                                    "status" to "OPEN")
                            // push() creates a new unique child key, so every call adds a separate
                            // entry rather than overwriting an earlier one.
                            reference.child("track")
                                    .child(userAccount.uid)
                                    .push()
                                    .setValue(map)
                                    .addOnSuccessListener {
                                        // The token is passed on only once its entry is stored.
                                        callback.invoke(token)
                                    }
                                    .addOnFailureListener {
                                        // On failure App.newAttempt decides whether to retry with
                                        // a fresh token, and the rerun carries attempt + 1.
                                        App.newAttempt(it, {
                                            generateTrackingToken(quiz, userAccount, callback, (attempt + 1))
                                        }, attempt)
                                    }
                        }
                    }
                })
    }

}
