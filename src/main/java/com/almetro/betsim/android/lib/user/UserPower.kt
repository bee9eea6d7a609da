/*
 * Records an owned power-up with its expiry and creation time and turns them into a plain
 * attribute map.
 */
package com.almetro.betsim.android.lib.user

import com.almetro.betsim.android.data.enums.TypeProduct
import com.almetro.betsim.android.data.interfaces.PowerUp
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.utils.DateUtil

class UserPower(
    val powerUp: PowerUp,
    val expirationDate: DateUtil,
    val createdAt: DateUtil = DateUtil(App.timestampServer)
) {

    val type: TypeProduct = powerUp.type

    /**
     * Builds a new map on each call with the type attribute, the power-up's own data and both
     * timestamps.
     */
    fun getData(): Map<String, Any> = mutableMapOf<String, Any>(
            "type" to type.asAttribute,
            "attrs" to powerUp.data,
            "expiration_date" to expirationDate.getTimeStamp(),
            "created_at" to createdAt.getTimeStamp()
    )

}
