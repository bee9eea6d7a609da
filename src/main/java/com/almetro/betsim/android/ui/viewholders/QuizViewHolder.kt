/*
 * Wraps a quiz row view, caching its name and reward text views at construction so that callers
 * can set both strings and attach a click listener to the whole row.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.TextView
import com.almetro.betsim.android.R

/**
 * Class wrapper of holder view
 */
class QuizViewHolder (val view : View) {

    private val textQuizName = view.findViewById<TextView>(R.id.quiz_name)!!
    private val textQuizReward = view.findViewById<TextView>(R.id.quiz_reward)!!


    fun renderTextName(name: String) {
        textQuizName.text = name
    }
    fun renderTextReward(reward: String) {
        textQuizReward.text = reward
    }


    fun onClickListener(onClickListener: View.OnClickListener) {
        view.setOnClickListener(onClickListener)
    }


}
