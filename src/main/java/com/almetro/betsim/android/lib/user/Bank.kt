/*
 * Holds the parts of a user's balance, derives totals from them, and limits the starting amount by
 * configuration.
 */
package com.almetro.betsim.android.lib.user

import com.almetro.betsim.android.Betsim
import com.almetro.betsim.android.lib.config.Config

class Bank (
        val available: Long,
        val exposure: Long,
        init: Long,
        val bonus: Long
) {
    var init = init
    /**
     * With available 100, exposure 30 and bonus 20, total is 150 while totalAvailable leaves out
     * exposure and gives 120.
     */
    val total: Long
        get() = available + exposure + bonus

    val totalAvailable: Long
        get() = available + bonus

    init {
        // Cap the initial bank at the configured limit
        val bankConfigInit = if (Betsim.isAppInitialized()) (Betsim.app.getConfig("bank_init") as Number).toLong()
        else Config.DEFAULT_SETTINGS["bank_init"].toString().toLong()

        if (this.init > bankConfigInit)
            this.init = bankConfigInit
    }

}
