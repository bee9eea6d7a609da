/*
 * Filters and orders competitions: those with an event count of zero are left out of a new list,
 * and the rest are sorted by region name, resolved through the activity, and then by id. The
 * caller's input list is never modified.
 */
package com.almetro.betsim.android.data.managers

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.data.network.models.betfair.Competition

internal class GetCompetitionsPreProcessor(private val activity: AppCompatActivity) :
    Function1<ArrayList<Competition>, ArrayList<Competition>> {

    override fun invoke(competitions: ArrayList<Competition>): ArrayList<Competition> {

        val betfairModelFiltered    = ArrayList<Competition>()

        for (competition in competitions) {
            // Only an event count of exactly zero is skipped; every other value is kept.
            if (competition.eventCount == 0)
                continue
            betfairModelFiltered.add(competition)
        }

        betfairModelFiltered.sortWith(
            object : Comparator<Competition> {
                override fun compare(competition: Competition, otherCompetition: Competition): Int {
                    val regionNameComparison =
                        competition.getRegionName(activity).compareTo(otherCompetition.getRegionName(activity))
                    // Id breaks ties between competitions whose region names compare equal.
                    return if (regionNameComparison != 0)
                        regionNameComparison
                    else
                        competition.id
                            .compareTo(otherCompetition.id)
                }

            }
        )

        return betfairModelFiltered
    }
}
