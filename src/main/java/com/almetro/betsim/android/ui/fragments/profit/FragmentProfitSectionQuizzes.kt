/*
 * Shows the quizzes of the profit screen as a list and turns completed quizzes into bank bonuses.
 * onViews attaches the shared adapter and loads the background, onListener opens a QuizDialog for
 * a tapped quiz, and onResponse registers the three view model callbacks. A quiz list either fills
 * the adapter or switches to an empty message. A completion total of zero reloads the quizzes; any
 * other total asks for a bank bonus, and once it is added the fragment records user activity,
 * shows a profit modal and reloads.
 */
package com.almetro.betsim.android.ui.fragments.profit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.services.firebase.UserActivityFirebaseDatabaseService
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.admin.Quiz
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.ui.adapters.QuizAdapter
import com.almetro.betsim.android.ui.dialogs.QuizDialog
import com.almetro.betsim.android.ui.dialogs.modalview.MessageProfitModalViewDialog
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.helpers.ViewElement
import com.almetro.betsim.android.ui.interfaces.OnClickQuizListener
import com.almetro.betsim.android.viewmodel.fragment.FragmentProfitSectionQuizzesViewmodel

@RequireViewModel(FragmentProfitSectionQuizzesViewmodel::class)
class FragmentProfitSectionQuizzes : BaseFragment<FragmentProfitSectionQuizzesViewmodel>() {

    /**
     * Storage path of the section background image.
     */
    private val BACKGROUND_REF = "images/decorators/section_quizzes_background-min.png"
    /**
     * One adapter serves the whole fragment: onViews attaches it, onListener sets its click
     * listener and onResponseGetQuizzes fills it.
     */
    private val quizzesAdapter = QuizAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profit_section_quizzes, container, false)
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onViews() {
        if (!configIsShowMaskInProfit) {
            requireView().findViewById<ConstraintLayout>(R.id.fragmentSectionQuizzesIntro).gone()
        }
        requireView().findViewById<ListView>(R.id.fragmentSectionOffersContentListview)
            ?.apply { this.adapter = quizzesAdapter }
        LoadImageFromRefFirebaseTask(
            requireView().findViewById(R.id.fragmentSectionQuizzesImage),
            BACKGROUND_REF
        ).execute()
    }

    override fun onListener() {

        requireView().findViewById<ConstraintLayout>(R.id.fragmentSectionQuizzesIntro)
            ?.setOnClickListener {
                ViewElement.animateViewRightToLeft(requireView().findViewById(R.id.fragmentSectionQuizzesIntro))
            }

        quizzesAdapter.setOnClickQuizListener(object : OnClickQuizListener {
            override fun onClick(quiz: Quiz) {
                // An IllegalStateException while showing the dialog becomes a retry toast instead
                // of a crash.
                try {
                    QuizDialog.newInstance(quiz)
                        .show(baseActivity.supportFragmentManager, "dialogQuiz")
                } catch (exception: IllegalStateException) {
                    showToast(R.string.msg_error_system_request_try_again)
                }
            }

        })
    }

    override fun onResponse() {
        viewModel.onResponseGetQuizzes { onResponseGetQuizzes(it) }
        viewModel.onResponseCompleteQuizzes { onResponseCompleteQuizzes(it) }
        viewModel.onResponseUserBankBonusAdded { onResponseUserBankBonusAdded(it) }
    }

    private fun onResponseGetQuizzes(quizzes: List<Quiz>) {
        // An empty reply hides the list, and the adapter keeps whatever items it held before.
        if (quizzes.isEmpty()) {
            showMessageEmpty()
            return
        }
        // An earlier empty reply may have left the empty message in place of the list.
        requireView().findViewById<TextView>(R.id.fragmentSectionOffersContentTitle)?.apply {
            text = baseActivity.getText(R.string.lay_section_quizzes)
            // This undoes the MATCH_PARENT height that showMessageEmpty gives the title.
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        requireView().findViewById<ListView>(R.id.fragmentSectionOffersContentListview)?.visible()
        quizzesAdapter.setItems(quizzes)
    }

    private fun onResponseCompleteQuizzes(rewardTotal: Long) {
        // For example, a total of 50 calls requestUserBankAddBonus(50), which leads to
        // onResponseUserBankBonusAdded(50), a modal showing 50 and a reload; a total of 0 only
        // reloads.
        if (rewardTotal == 0L) {
            viewModel.requestGetQuizzes()
        } else {
            viewModel.requestUserBankAddBonus(rewardTotal)
        }
    }

    private fun onResponseUserBankBonusAdded(bonusAdded: Long) {
        // Converted once so that the activity record and the modal get the same Int.
        val bonusToInt = bonusAdded.toInt()
        UserActivityFirebaseDatabaseService.add(
            UserActivity(UserActivity.Type.ProfitCoinsByQuiz(bonusToInt))
        )
        showModalProfit(bonusToInt)
        // Reloads the quizzes so the list reflects the reward just paid.
        viewModel.requestGetQuizzes()
    }

    private fun showMessageEmpty() {
        requireView().findViewById<TextView>(R.id.fragmentSectionOffersContentTitle)?.text =
            baseActivity.getText(R.string.exception_no_quizzes)
        requireView().findViewById<TextView>(R.id.fragmentSectionOffersContentTitle)?.layoutParams?.apply {
            // While the list is gone, the message title fills the content area.
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        requireView().findViewById<ListView>(R.id.fragmentSectionOffersContentListview)?.gone()
    }

    private fun showModalProfit(amount: Int) {
        // Posted to the UI thread so the modal can be built whatever thread the response comes in
        // on.
        baseActivity.runOnUiThread {
            MessageProfitModalViewDialog(
                baseActivity,
                amount
            ).build().show()
        }
    }

}
