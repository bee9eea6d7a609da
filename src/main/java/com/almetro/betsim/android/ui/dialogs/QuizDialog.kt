/*
 * Shows a quiz offer with a styled title holding the quiz name, the reward amount and the quiz
 * image, plus cancel and confirm buttons. The Quiz travels serialized in the arguments under the
 * "quiz" key. newInstance writes that key and onViews reads it, so the dialog must be created
 * through newInstance. On confirm, a loader is shown while a tracking token is generated for the
 * quiz and the current account. The token and the user's uid then form the tracking link opened
 * through Util.openWebPage.
 */
package com.almetro.betsim.android.ui.dialogs

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.services.firebase.QuizFirebaseDatabaseService
import com.almetro.betsim.android.extensions.loadImageUrl
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.lib.admin.Quiz
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.viewmodel.QuizDialogViewModel

@RequireViewModel(QuizDialogViewModel::class)
class QuizDialog : BaseDialogFragment<QuizDialogViewModel>() {

    lateinit var quiz: Quiz
    lateinit var dialogLayout: View

    override fun onViews() {
        // The non-null cast throws if arguments or the "quiz" entry is missing, as when the
        // fragment is created without newInstance.
        quiz = arguments?.getSerializable("quiz") as Quiz

        // The title is built in code and set as the builder's custom title: bold white 18sp text,
        // centered on colorSecond with 15px padding on every side.
        val tv = TextView(activity)
        tv.text = quiz.name
        tv.setPadding(15, 15, 15, 15)
        tv.setTextColor(Color.WHITE)
        tv.setTypeface(null, Typeface.BOLD)
        tv.setBackgroundResource(R.color.colorSecond)
        tv.gravity = Gravity.CENTER
        tv.textSize = 18f
        builder.setCustomTitle(tv)

        dialogLayout = baseActivity.layoutInflater.inflate(R.layout.dialog_quiz, null)

        val reward = dialogLayout.findViewById<TextView>(R.id.quiz_reward)
        // quiz.reward chooses the plural form of currency_value, and its formatted value fills
        // that form. The result is inserted into the reward message and parsed as HTML.
        reward.text = Util.getHtmlString(
            String.format(
                baseActivity.getString(R.string.msg_profit_coins_promo_video_reward),
                resources.getQuantityString(
                    R.plurals.currency_value,
                    quiz.reward,
                    Util.formatValue(quiz.reward)
                )
            )
        )

        val logo = dialogLayout.findViewById<ImageView>(R.id.quiz_image)
        logo.loadImageUrl(quiz.image)

        setLayout(dialogLayout)
    }

    override fun onListener() {

        // CANCEL
        dialogLayout.findViewById<Button>(R.id.action_cancel).setOnClickListener {
            closeDialog()
        }

        // CONFIRM
        dialogLayout.findViewById<Button>(R.id.action_confirm).setOnClickListener {
            showDialogLoader()
            // Only an IllegalStateException thrown while starting generateTrackingToken is caught
            // here. It shows a system error toast and removes the loader, leaving the dialog open
            // for another try.
            try {
                QuizFirebaseDatabaseService.generateTrackingToken(
                    quiz,
                    viewModel.getCurrentUserAccount(),
                    { trackingToken ->
                        closeDialog()
                        // The link combines the token delivered to this callback with the current
                        // account's uid.
                        Util.openWebPage(
                            baseActivity,
                            quiz.getTrackingLink(
                                trackingToken,
                                viewModel.getCurrentUserAccount().uid
                            )
                        )
                    }
                )
            } catch (e: IllegalStateException) {
                baseActivity.showToast(R.string.msg_error_system_request)
                dismissDialogLoader()
            }
        }

    }

    /**
     * Nothing is observed; the confirm flow runs through the token callback instead.
     */
    override fun onLiveData() {
        // Empty
    }

    companion object {

        fun newInstance(quiz: Quiz): QuizDialog {
            val args = Bundle()
            args.putSerializable("quiz", quiz)
            val fragment = QuizDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
