/*
 * Shows one multiple bet passed in the arguments under "betMultiple": a header with its date,
 * stake, odds and a status-dependent result, and a list of its selection bets loaded through the
 * view model. onViews reads the argument, builds the adapter, fills the header and requests the
 * selections. onResponse sends the view model's answers either into the list or into event
 * handling. Tapping a selection stores it in betSelected and requests its event, whose response
 * opens EventActivity or shows a modal or toast.
 */
package com.almetro.betsim.android.ui.fragments.bets

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.adapters.BetSimpleAdapter
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.ui.interfaces.OnClickBetListener
import com.almetro.betsim.android.viewmodel.fragment.BetMultipleSelectionsFragmentViewModel

@RequireViewModel(BetMultipleSelectionsFragmentViewModel::class)
class BetMultipleSelectionsFragment : BaseFragment<BetMultipleSelectionsFragmentViewModel>() {

  /**
   * Holds the last tapped bet until its event response arrives; later taps overwrite it, and it is
   * not cleared after use.
   */
  private var betSelected: Bet? = null
  private lateinit var adapterSimpleAdapter: BetSimpleAdapter
  private lateinit var betMultiple: Bet.Multiple

  override fun onCreateView(
          inflater: LayoutInflater,
          container: ViewGroup?,
          savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_bet_multiple_selections, container, false)
  }

  override fun onViews() {

    this.arguments?.apply {

      // Without the argument the block returns early, so no adapter is built, the header stays
      // unfilled and no request is sent.
      val multiple = getParcelable<Bet.Multiple>("betMultiple") ?: return

      betMultiple = multiple
      adapterSimpleAdapter = BetSimpleAdapter(baseActivity, viewModel.getUserOddsType())

      (requireView().findViewById<View>(R.id.listview_bets) as? ListView)?.adapter = adapterSimpleAdapter

      // initialize Header and request data
      initializeHeader()
      showLoader()
      // A null id is sent as an empty string.
      viewModel.requestGetSelectionBets(betMultiple.id ?: "")
    }
  }

  /**
   * Uses the adapter created in onViews, so it must run after onViews has found the argument.
   */
  override fun onListener() {
    adapterSimpleAdapter.setOnClickItemListener(object : OnClickBetListener {
      override fun onClick(bet: Bet) {
        showDialogLoader()
        betSelected = bet
        viewModel.requestGetEvent(
                bet.eventType.id,
                bet.competition.id,
                bet.event.id
        )
      }
    })

    // Replaces this screen with UserBetsMultipleFragment inside the tab_content_bet_multiple
    // container, sliding in from the left.
    requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener {

      val activity = baseActivity
      val transaction = activity.supportFragmentManager.beginTransaction()
      transaction.setCustomAnimations(R.anim.transition_slide_enter_from_left,
              R.anim.transition_slide_exit_to_right,
              R.anim.transition_slide_enter_from_right,
              R.anim.transition_slide_exit_to_left
      )

      val container = activity.findViewById<LinearLayout>(R.id.tab_content_bet_multiple)

      transaction.replace(container.id, UserBetsMultipleFragment()).commit()
    }
  }

  override fun onResponse() {
    // Event responses follow a tap on a selection; selection-list responses follow the request
    // made in onViews.
    viewModel.onResponseEvent { event ->
      loadEventResult(event)
    }

    viewModel.onResponseGetSelectionBets { bets ->
      loadSelectionBets(bets)
    }
  }

  @SuppressLint("SetTextI18n")
  private fun initializeHeader() {

    val date = DateUtil(betMultiple.timestamp!!)
    val activity = baseActivity
    // Net gain is stake times odds minus stake, rounded up; for example, a value of 10 at a fee of
    // 1.85 gives 18.5 − 10 = 8.5, shown as 9.
    val profit = Math.ceil(betMultiple.value * betMultiple.fee - betMultiple.value).toInt()
    val oddsType = viewModel.getUserOddsType()

    requireView().findViewById<TextView>(R.id.count_display_selection).text = "${Bet.Multiple.getDisplayCount(activity, betMultiple.counters.countSelection)}(${betMultiple.counters.countSelection})"

    (requireView().findViewById<View>(R.id.txt_date) as TextView)
            .text = "${date.getDateFriendly(activity)} - ${date.getTimeString()}"

    (requireView().findViewById<View>(R.id.totalValue) as TextView).text = Util.formatValue(betMultiple.value)
    (requireView().findViewById<View>(R.id.totalFee) as TextView).text = Odds.getTypeDisplayFormat(betMultiple.fee, oddsType)

    // Result value depending on the bet status
    requireView().findViewById<TextView>(R.id.result_value).text = when (betMultiple.status) {
      // The bonus is a percentage of profit, rounded up and added; for example, profit 9 with
      // bonus_rate 5 gives ceil(0.45) = 1, shown as +10.
      Selection.Status.WINNER -> "+${Util.formatValue(profit + Math.ceil(profit * (betMultiple.bonus_rate.toDouble() / 100)).toLong())}"
      // A lost bet shows the whole stake as negative, while a removed bet shows the stake with no
      // sign.
      Selection.Status.LOSER -> "-${Util.formatValue(betMultiple.value)}"
      Selection.Status.REMOVED -> Util.formatValue(betMultiple.value)
      else -> "---"
    }

    // The same colour is applied to the result label, the result value and the border.
    val colorResult = when (betMultiple.status) {
      Selection.Status.WINNER -> R.color.colorSuccess
      Selection.Status.LOSER -> R.color.colorDanger
      Selection.Status.REMOVED -> R.color.colorFifth
      else -> R.color.colorPrimaryDark
    }

    requireView().findViewById<TextView>(R.id.result_display).text = when (betMultiple.status) {
      Selection.Status.WINNER -> activity.resources.getString(R.string.ui_label_bet_winner)
      Selection.Status.LOSER -> activity.resources.getString(R.string.ui_label_bet_loser)
      Selection.Status.REMOVED -> activity.resources.getString(R.string.ui_label_bet_canceled)
      else -> "----"
    }

    requireView().findViewById<TextView>(R.id.result_display).setTextColor(
            Util.getColor(activity, colorResult)
    )
    requireView().findViewById<TextView>(R.id.result_value).setTextColor(
            Util.getColor(activity, colorResult)
    )
    requireView().findViewById<LinearLayout>(R.id.result_color_border).setBackgroundResource(colorResult)

    // show the result block for any status other than ACTIVE
    if (betMultiple.status != Selection.Status.ACTIVE) {
      requireView().findViewById<RelativeLayout>(R.id.result_state).visible()
    }
  }

  private fun loadSelectionBets(bets: List<Bet>) {

    // Passes a fresh ArrayList copy to the adapter and then drops the list loader shown in
    // onViews.
    adapterSimpleAdapter.setItems(ArrayList(bets))
    hideLoader()
  }

  private fun loadEventResult(event: Event) {
    // Always closes the dialog loader opened by the tap, even when no bet is stored.
    dismissDialogLoader()

    if (betSelected != null) {

      // Find if there was a selection result
      if (betSelected!!.selection.status == Selection.Status.ACTIVE
              && !event.inStatusDetermineBets()) {

        // A still-active selection whose event is not determining bets opens the full event
        // screen.
        intentEventActivity(betSelected!!)

      } else if (event.match != null && !isDetached) {

        // Otherwise the event result is shown in a modal when match data exists and the fragment
        // is still attached; if not, a toast reports the event as closed.
        Notify.modal(
                getString(R.string.ui_label_result_event), event.eventType.getSportInfo()
                .getResultString(baseActivity, event), baseActivity)

      } else {
        // Reached when the selection is settled or the event is determining bets, and there is no
        // match data or the fragment is detached.
        showToast(R.string.msg_event_closed)
      }
    }
  }

  // send result event and data bet
  private fun intentEventActivity(bet: Bet) {

    // A detached fragment cannot start an activity, so it shows an error toast instead.
    if (isDetached) {
      showToast(R.string.msg_error_system_request)
      return
    }

    val intent = Intent(baseActivity, EventActivity::class.java)

    // EventActivity receives the bet's event type, competition and event under these three keys.
    intent.putExtra("eventType", bet.eventType)
    intent.putExtra("competition", bet.competition)
    intent.putExtra("event", bet.event)

    startActivity(intent)
  }

}
