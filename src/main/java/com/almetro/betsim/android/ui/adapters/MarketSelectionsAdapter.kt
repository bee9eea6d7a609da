/*
 * Shows one betting market's selections in a RecyclerView and tracks, by selection id, which are
 * selected, disabled, locked or hidden-selected. Clicks only reach the listener, while selectItem
 * and unselectItem change state and then run a market-specific rule. That rule disables or
 * re-enables entries here and, for match odds and double chance, in linked adapters of the other
 * type. While the locker flag is on, any disable becomes a lock, which clean does not undo.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.ui.interfaces.OnClickMarketSelectionListener
import com.almetro.betsim.android.ui.viewholders.ItemMarketSelectionViewHolder

import java.util.Locale

/**
 * Orientation is fixed at construction, and isVertical also splits the parent width evenly between
 * items.
 */
class MarketSelectionsAdapter(
    private val context             : Context,
    private val event               : Event,
    private val market              : Market,
    private val oddsType            : Odds.Type,
    private val isVertical          : Boolean
): RecyclerView.Adapter<ItemMarketSelectionViewHolder>() {

    /**
     * Always kept in the order produced by sortBy, and the positions passed to notifications are
     * indexes into this list.
     */
    private var items                           : List<Selection> = emptyList()

    /**
     * These lists hold selection ids rather than positions, so state stays attached to a selection
     * after resorting.
     */
    private var selectedItems                   : ArrayList<Int> = ArrayList()
    private var disabledItems                   : ArrayList<Int> = ArrayList()
    private var lockedItems                     : ArrayList<Int> = ArrayList()
    /**
     * Holds ids passed to applyLockerBySelection, which count toward the match odds limit without
     * being shown as selected, and nothing here clears them.
     */
    private var selectedHideItems               : ArrayList<Int> = ArrayList()
    /**
     * When true, disableItem locks instead of disabling; only applyLockerBySelection turns it on,
     * and the match odds and double chance rules copy it to linked adapters.
     */
    private var locker                          : Boolean = false

    private var linkedAdapters                  : ArrayList<MarketSelectionsAdapter> = ArrayList()
    private var onClickItemListener             : OnClickMarketSelectionListener? = null

    /**
     * Orders by position in a fixed name list rebuilt on each comparison, with names lower-cased
     * in the default locale. A name absent from the list gets index -1 and sorts before every
     * listed one, e.g. an unlisted name comes before the home team at 0 and "draw" at 1;
     * sortedWith is stable, so unlisted names keep their input order.
     */
    private val sortBy = object: Comparator<Selection> {
        override fun compare(that: Selection?, other: Selection?): Int {
            val priorityNames = arrayListOf(
                event.getHomeTeam(context).lowercase(Locale.getDefault()),
                "draw", "the draw",
                event.getAwayTeam(context, false).lowercase(Locale.getDefault()),
                "home or draw","draw or away", "home or away",
                "yes","no"
            )

            val thatIndex = priorityNames.indexOf(that!!.name.lowercase(Locale.getDefault()))
            val otherIndex = priorityNames.indexOf(other!!.name.lowercase(Locale.getDefault()))

            return thatIndex.compareTo(otherIndex)
        }
    }

    fun addLinkedAdapter(adapter: MarketSelectionsAdapter) {
        linkedAdapters.add(adapter)
    }

    fun setOnClickItemListener(listener: OnClickMarketSelectionListener) {
        onClickItemListener = listener
    }

    /**
     * Replaces the list and redraws everything, but selected, disabled and locked ids are kept, so
     * they still apply to new items with the same ids.
     */
    fun setItems(selections: List<Selection>) {
        items = selections.sortedWith(sortBy)
        notifyDataSetChanged()
    }

    /**
     * Returns selected items in display order, leaving out hidden selections and ids not in the
     * current list.
     */
    fun getSelectedItems(): List<Selection> = arrayListOf<Selection>().apply {
        items.forEach {
            if (isItemSelected(it)) {
                add(it)
            }
        }
    }

    private fun isItemSelected(selection: Selection) = selectedItems.contains(selection.id)

    private fun isItemEnabled(selection: Selection) = !disabledItems.contains(selection.id)

    private fun isItemLocked(selection: Selection) = lockedItems.contains(selection.id)

    private fun getItem(position: Int) = items[position]

    /**
     * Refused for disabled, locked or already selected items; otherwise it records the id, redraws
     * the row and then applies the market rule.
     */
    fun selectItem(selection: Selection) {
        val position = items.indexOf(selection)
        if (isItemEnabled(selection) && !selectedItems.contains(selection.id) && !isItemLocked(selection)) {
            selectedItems.add(selection.id)
            notifyItemChanged(position)
            controlEnabler(selection, true)
        }
    }

    /**
     * Locked items cannot be unselected, and any other call re-runs the market rule in release
     * mode even if the item was not selected.
     */
    fun unselectItem(selection: Selection) {
        val position = items.indexOf(selection)
        if (isItemLocked(selection)) return

        selectedItems.remove(selection.id)
        notifyItemChanged(position)
        controlEnabler(selection, false)
    }

    /**
     * Selected, already disabled and locked items are left alone, and during a locker pass the
     * item is locked instead, so it stays off after clean.
     */
    fun disableItem(selection: Selection) {
        val position = items.indexOf(selection)
        if (!isItemSelected(selection) && !disabledItems.contains(selection.id) && !isItemLocked(selection)) {
            if (locker) {
                lockItem(selection)
            } else {
                disabledItems.add(selection.id)
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Selected and locked items keep their state, and removing an id that is not disabled changes
     * nothing.
     */
    fun enableItem(selection: Selection) {
        val position = items.indexOf(selection)
        if (!isItemSelected(selection) && !isItemLocked(selection)) {
            disabledItems.remove(selection.id)
            notifyItemChanged(position)
        }
    }

    /**
     * Redraws every row because a lock also changes the enabled state that onBindViewHolder shows.
     */
    fun lockItem(selection: Selection) {
        if (isItemLocked(selection)) return

        lockedItems.add(selection.id)
        notifyDataSetChanged()
    }

    /**
     * Clears selections and disables but keeps locks and hidden selections.
     */
    fun clean() {
        disabledItems.clear()
        selectedItems.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemMarketSelectionViewHolder {
        val layout = if (isVertical) R.layout.market_selection_item_vertical else R.layout.market_selection_item_horizontal
        return parent.inflateLayout(layout).apply {
            if (isVertical) {
                // Vertical rows share the parent's measured width equally, so a 900 px parent with
                // 3 items gives 300 px each.
                layoutParams.width = parent.measuredWidth / itemCount
            }
        }.let { ItemMarketSelectionViewHolder(it) }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(viewHolder: ItemMarketSelectionViewHolder, position: Int) {
        val ctx = viewHolder.context
        val item = getItem(position)
        val eventHomeTeam = event.getHomeTeam(ctx)
        val eventAwayTeam = event.getAwayTeam(ctx)

        val isLocked = isItemLocked(item)
        val isSelected = isItemSelected(item)
        // Locked items render as disabled even when their id is not in disabledItems.
        val isEnabled = isItemEnabled(item) && !isLocked

        viewHolder.renderName(item.getDisplayName(ctx,eventHomeTeam,eventAwayTeam))
        viewHolder.renderValue(Odds.getTypeDisplayFormat(item.fee,oddsType))
        viewHolder.renderIsEnabled(isEnabled)
        viewHolder.renderIsSelected(isSelected)

        if (!isEnabled) {
            // The click listener is removed because a recycled holder may still carry one from an
            // earlier bind.
            viewHolder.removeOnClickListener()
            return
        }

        // isSelected is captured at bind time, and state changes call notifyItemChanged, which
        // rebinds and refreshes this closure.
        viewHolder.setOnClickListener { _ ->
            if (isSelected) {
                onClickItemListener?.onUnselect(item)
            } else {
                onClickItemListener?.onSelect(item)
            }
        }
    }

    /**
     * Runs the select rule with locker on, so everything it would disable here or in linked
     * adapters is locked instead. The selection itself goes into selectedHideItems, not
     * selectedItems. Afterwards locker is reset here and in every linked adapter.
     */
    fun applyLockerBySelection(selection: Selection) {
        setEnableLocker(true)
        selectedHideItems.add(selection.id)
        controlEnabler(selection, true)
        setEnableLocker(false)
        linkedAdapters.forEach { it.setEnableLocker(false) }
    }

    private fun setEnableLocker(enable: Boolean) {
        locker = enable
    }

    /**
     * The rule is chosen by market type name: "Match Odds", "Double Chance" or anything else.
     */
    private fun controlEnabler(selection: Selection, isSelect: Boolean) {
        if (market.isType("Match Odds")) {
            controlSelectionMarketTypeMatchOdds(selection, isSelect)
        } else if (market.isType("Double Chance")) {
            controlSelectionMarketTypeDoubleChance(selection, isSelect)
        } else {
            controlSelectionMarketTypes(selection, isSelect)
        }
    }

    /**
     * Upper-cased display names are compared, so a double chance entry stays available only if its
     * name contains the chosen match odds name.
     */
    private fun controlSelectionMarketTypeMatchOdds(selection: Selection, isSelect: Boolean) {
        val eventHomeTeam = event.getHomeTeam(context)
        val eventAwayTeam = event.getAwayTeam(context)
        val selectedValue = selection.getDisplayName(context,eventHomeTeam,eventAwayTeam).uppercase(Locale.getDefault())

        // When enabler over double chance market configure restrictions on this selection
        linkedAdapters.forEach {
            it.setEnableLocker(locker)
            if (it.market.isType("Double Chance")) {

                // When at least one double chance selection is selected,
                // unselecting here doesn't enable or disable double chance selections
                if (it.selectedItems.isNotEmpty() && !isSelect) {
                    // forEach is inline, so this return leaves the whole function and the limit
                    // loop below is skipped too.
                    return
                }

                it.market.selections.forEach { sel ->
                    val selectionName = sel.getDisplayName(context,eventHomeTeam,eventAwayTeam).uppercase(Locale.getDefault())
                    if (!selectionName.contains(selectedValue) && isSelect)
                        it.disableItem(sel)
                    if (!selectionName.contains(selectedValue) && !isSelect)
                        it.enableItem(sel)
                }
            }
        }
        // When two selections from this list have been selected
        // don't allow items to be selected until the restriction
        // removed (unselect one selection)
        items.forEach { selItem ->
            var selectedItemsCount = selectedItems.size + selectedHideItems.size
            // When the hidden selection itself is being applied, only hidden ids are counted.
            if (selectedHideItems.contains(selection.id) && isSelect) {
                selectedItemsCount -= selectedItems.size
            }
            // With n items, the rest are disabled once n-1 are selected; for 3 items the second
            // pick gives 2 > 1 and the third is disabled. The hidden variant counts hidden ids
            // too, so one hidden plus one picked also gives 2 > 1 and disables the remaining
            // unselected, unhidden item.
            val selectedMoreThanOneItem = (!isItemSelected(selItem) && isSelect && selectedItems.size > (itemCount - 2))
            val selectedMoreThanOneItemWithHidden = (isSelect && !isItemSelected(selItem) && !selectedHideItems.contains(selItem.id) && selectedItemsCount > (itemCount - 2))

            // On select, items under the limit are left as they are, and on unselect every item is
            // offered to enableItem.
            if (selectedMoreThanOneItem || selectedMoreThanOneItemWithHidden) {
                disableItem(selItem)
            } else if (!isSelect) {
                enableItem(selItem)
            }
        }
    }

    /**
     * Containment runs the other way here: a match odds entry stays available only if its name
     * appears inside the chosen double chance name.
     */
    private fun controlSelectionMarketTypeDoubleChance(selection: Selection, isSelect: Boolean) {
        val eventHomeTeam = event.getHomeTeam(context)
        val eventAwayTeam = event.getAwayTeam(context)
        val selectedValue = selection.getDisplayName(context,eventHomeTeam,eventAwayTeam).uppercase(Locale.getDefault())

        // When enabled over match type market configure restrictions for match odds selections
        linkedAdapters.forEach {
            it.setEnableLocker(locker)
            if (it.market.isType("Match Odds")) {

                // When two match odds selections are selected,
                // unselecting here doesn't enable or disable match odds selections
                if (it.selectedItems.size == 2 && !isSelect) {
                    // Leaves the whole function and skips the local loop, so the double chance
                    // entries here keep their state.
                    return
                } else {
                    it.market.selections.forEach { sel ->
                        if (it.selectedItems.size == 1 && !isSelect) {
                            // With one match odds pick and a double chance unselect, both adapters
                            // are cleaned and the pick is made again, so its own rule rebuilds the
                            // double chance restrictions before the return ends this function.
                            if (it.isItemSelected(sel)) {
                                this.clean()
                                it.clean()
                                it.selectItem(sel)
                                return
                            }
                        } else {
                            val selectionName = sel.getDisplayName(context,eventHomeTeam,eventAwayTeam).uppercase(Locale.getDefault())
                            if (!selectedValue.contains(selectionName) && isSelect)
                                it.disableItem(sel)
                            if (!selectedValue.contains(selectionName) && !isSelect)
                                it.enableItem(sel)
                        }
                    }
                }
            }
        }

        // Only one double chance selection may be selected at a time.
        items.forEach { selItem ->
            if (selItem.id != selection.id && isSelect) {
                // Selecting disables every other item, and unselecting offers all of them to
                // enableItem, which skips selected and locked ones.
                disableItem(selItem)
            } else if (!isSelect) {
                enableItem(selItem)
            }
        }
    }

    /**
     * Any other market type allows one selection, with the same rule as the local double chance
     * loop.
     */
    private fun controlSelectionMarketTypes(selection: Selection, isSelect: Boolean) {
        // On other market types only one selection may be selected.
        items.forEach { selItem ->
            if (selItem.id != selection.id && isSelect) {
                disableItem(selItem)
            } else if (!isSelect) {
                enableItem(selItem)
            }
        }
    }
}
