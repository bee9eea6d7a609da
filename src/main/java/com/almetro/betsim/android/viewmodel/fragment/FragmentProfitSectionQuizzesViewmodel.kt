/*
 * Backs the quizzes section of the profit screen by forwarding requests to the quiz and user-bank
 * managers and passing their results to callbacks the screen registers. Each onResponse method
 * stores a callback in a private field, and the matching request later hands that field to a
 * manager. The completed-quiz count is requested on every resume. The count request and the bonus
 * request each use a flag so that a second call is ignored while one is still waiting for its
 * completion.
 */
package com.almetro.betsim.android.viewmodel.fragment

import androidx.appcompat.app.AppCompatActivity

import com.almetro.betsim.android.lib.admin.Quiz
import com.almetro.betsim.android.viewmodel.BaseViewModel

class FragmentProfitSectionQuizzesViewmodel(activity: AppCompatActivity): BaseViewModel(activity) {

    // region - requests and its respective responses (callbacks)

    fun onResponseGetQuizzes(callback: (list: List<Quiz>) -> Unit) {
        onCallbackGetQuizzes = callback
    }
    private var onCallbackGetQuizzes: (list: List<Quiz>) -> Unit = {}
    fun requestGetQuizzes() {
        // The callback field is read at the moment this request is made, so onResponseGetQuizzes
        // must be called first; otherwise the default no-op lambda receives the list.
        quizManager.requestGetQuizzesByLang(lang = userProfileManager.getLang(), onComplete = onCallbackGetQuizzes)
    }

    fun onResponseCompleteQuizzes(callback: (completedCount: Long) -> Unit) {
        onCallbackCompleteQuizzes = callback
    }
    private var isCalledOnCompleteQuiz = false
    private var onCallbackCompleteQuizzes: (completedCount: Long) -> Unit = {}
    private fun requestCompleteQuizzes() {

        // The flag is cleared only inside the manager's completion lambda, so any resume before
        // that completion runs sends no second request.
        if (isCalledOnCompleteQuiz)
            return
        isCalledOnCompleteQuiz = true

        quizManager.requestCompleteQuizzes { completedCount ->
            onCallbackCompleteQuizzes(completedCount)
            isCalledOnCompleteQuiz = false
        }

    }

    override fun onResume() {
        super.onResume()
        requestCompleteQuizzes()
    }

    fun onResponseUserBankBonusAdded(callback: (bonusValue: Long) -> Unit) {
        callbackUserBankBonusAdded = callback
    }
    private var isCalledRequestUserBankAddBonus = false
    private var callbackUserBankBonusAdded: (bonusValue: Long) -> Unit = {}
    fun requestUserBankAddBonus(bonusValue: Long) {

        // This guard works like the one for completed quizzes: a bonus requested while an earlier
        // one has not yet completed is dropped, not queued.
        if (isCalledRequestUserBankAddBonus)
            return
        isCalledRequestUserBankAddBonus = true

        userBankManager.addBonus(bonusValue) {
            callbackUserBankBonusAdded(bonusValue)
            isCalledRequestUserBankAddBonus = false
        }

    }
    // endregion
}
