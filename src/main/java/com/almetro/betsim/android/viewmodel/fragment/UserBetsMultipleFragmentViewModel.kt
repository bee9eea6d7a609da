/*
 * Loads the user's multiple bets in pages of 20, each page starting from a timestamp anchor. Each
 * result is processed into an accumulated list, which is then published through LiveData. The
 * request attaches a handler that forwards the list to the registered callback. The anchor, the
 * accumulated list and the completion flag persist between requests, so successive calls continue
 * from the last full page.
 */
package com.almetro.betsim.android.viewmodel.fragment

import androidx.lifecycle.MutableLiveData

import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.extensions.on
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

class UserBetsMultipleFragmentViewModel(activity: ControllerApplicationActivity) :

    BaseViewModel(activity) {

    // region - useful variables

    var isLoadingItems: Boolean = false

    /**
     * Once this is true, requestGetBetsMultiple returns immediately, and nothing here sets it back
     * to false.
     */
    private var isAllItemsLoaded: Boolean = false

    private val quantityItemsForLoadByRequest = 20

    /**
     * Holds the timestamp of the last item in the previous full page. The initial value "0" is
     * passed for the first request.
     */
    private var anchorTimeStampKeyItems: String = "0"

    private val liveDataBetsMultiple = MutableLiveData<ArrayList<Bet.Multiple>>()

    private val loadedBetsMultiple = arrayListOf<Bet.Multiple>()


    // endregion


    // region - requests and its respective responses (callbacks)

    fun onResponseBetsMultiple(onCallback: (resultBetsMultiple: List<Bet.Multiple>) -> Unit) {
        onCallbackBetsMultiple = onCallback
    }
    private var onCallbackBetsMultiple: (resultBetsMultiple: List<Bet.Multiple>) -> Unit = { }
    fun requestGetBetsMultiple() {

        if (isAllItemsLoaded)
            return

        isLoadingItems = true

        // On failure the LiveData is set to null, and the accumulated list is left unchanged.
        userBetMultipleManager.getBetsMultiple(timeStampMin = anchorTimeStampKeyItems, limit = quantityItemsForLoadByRequest, onSuccess = {
            processResultBetsMultiple(it)
        }, onFailure = {
            liveDataBetsMultiple.value = null
        })

        // The first lambda issues the request again and the second forwards the published list to
        // the registered callback.
        liveDataBetsMultiple.on(activity, {
            requestGetBetsMultiple()
        }, {
            onCallbackBetsMultiple(it)
        })

    }

    fun getUserOddsType(): Odds.Type {
        return userProfileManager.getCurrentUserAccount().odds_type
    }

    /**
     * Case trace for one page: in a full page of 20, items 1 to 19 are appended unless one already
     * appears in the loaded list, which marks everything as loaded and stops. Item 20 is not
     * appended; its timestamp becomes the next anchor. In a shorter page, such as 7 items, all are
     * appended and loading is marked complete. An empty page changes nothing but is still
     * published.
     */
    private fun processResultBetsMultiple(resultBetsMultiple: List<Bet.Multiple>) {

        var itemAdded = 0

        for (item in resultBetsMultiple) {
            itemAdded++

            if (resultBetsMultiple.size == quantityItemsForLoadByRequest) { // verify quantity items to be loaded is full
                if (itemAdded == resultBetsMultiple.size) { // last
                    anchorTimeStampKeyItems = item.timestamp.toString()
                    isLoadingItems = false
                    break
                } else { // not last
                    // The contains check relies on equality of Bet.Multiple, so an item repeated
                    // from an earlier page ends paging.
                    if (loadedBetsMultiple.contains(item)) {
                        isAllItemsLoaded = true
                        isLoadingItems = false
                        break
                    }
                }
            } else {
                isAllItemsLoaded = true // last page loaded
            }

            loadedBetsMultiple.add(item)

        }

        // The same growing list instance is published each time, not a copy of only the new page.
        liveDataBetsMultiple.value = loadedBetsMultiple

    }

    // endregion
}
