/*
 * Reads quizzes from Firebase and settles quiz rewards for the account that UserProfileManager
 * returns. Listing quizzes starts one completion check per snapshot child, and the list is
 * reported only once every check has answered. Completing quizzes marks each in-process entry
 * COMPLETE and sums the rewards.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.almetro.betsim.android.data.services.firebase.QuizFirebaseDatabaseService
import com.almetro.betsim.android.lib.admin.Quiz
import com.almetro.betsim.android.ui.listeners.ValueEventResponse

object QuizManager: BaseManager() {

    private val firebaseService = QuizFirebaseDatabaseService
    private val userProfileManager = UserProfileManager

    fun requestGetQuizzesByLang(lang: String, onComplete: (List<Quiz>) -> Unit) {
        val queryQuizzesByLang = firebaseService.getQueryQuizzesByLang(lang)
        val quizzes = ArrayList<Quiz>()
        val userAccount = userProfileManager.getCurrentUserAccount()

        queryQuizzesByLang.addListenerForSingleValueEvent(
            ValueEventResponse(
                { data ->
                    val childrenCount = data.childrenCount
                    // Counts the completion checks that have answered. The list is delivered only
                    // when this reaches childrenCount: with 3 children and 1 finished quiz, the
                    // third answer sorts the list and delivers 2 quizzes.
                    var checkedCount = 0

                    // Without children no completion check will report back
                    if (childrenCount == 0L) {
                        onComplete(quizzes)
                    }

                    data.children.forEach {
                        val quiz = Quiz(it)
                        firebaseService.isComplete(quiz, userAccount) { isComplete ->
                            if (!isComplete) {
                                quizzes.add(quiz)
                            }

                            checkedCount++
                            if (checkedCount < childrenCount) return@isComplete
                            quizzes.sort()
                            onComplete(quizzes)
                        }
                    }
                },
                {
                    // On this error path the caller gets whatever list exists at that moment, so a
                    // reply is still given.
                    onComplete(quizzes)
                }
            )
        )
    }

    fun requestCompleteQuizzes(onComplete: (reward: Long) -> Unit) {
        firebaseService.getListByStatus("IN_PROCESS", userProfileManager.getCurrentUserAccount()).addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                onComplete(0)
            }

            override fun onDataChange(data: DataSnapshot) {
                var total: Long = 0
                val quizzesId = mutableMapOf<String, Long>()

                data.children.forEach { quiz ->
                    val reward = "${quiz.child("reward").value}".toLong()
                    val quizId = "${quiz.child("quiz_id").value}"

                    // A reward is counted once per quiz_id even when several in-process entries
                    // share it. Entries A(10), A(10) and B(5) give a total of 15, yet all three
                    // are marked COMPLETE below.
                    if (quizzesId.containsKey(quizId).not()) {
                        quizzesId[quizId] = reward
                        total += reward
                    }

                    quiz.child("status").ref.setValue("COMPLETE")
                }

                // The total is reported without waiting for the status writes to finish.
                onComplete(total)
            }
        })
    }

}
