/*
 * Serializable base model with a key id and created and updated times kept as DateUtil; setters
 * wrap a raw Long in a new DateUtil.
 */
package com.almetro.betsim.android.data.network.models

import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.utils.DateUtil
import java.io.Serializable

open class FirebaseModel : Serializable {

    var keyId: String? = null

    /**
     * Both defaults read App.timestampServer when the object is constructed.
     */
    private var createdAt = DateUtil(App.timestampServer)
    private var updatedAt = DateUtil(App.timestampServer)

    fun setCreatedAt(time: Long) {
        createdAt = DateUtil(time)
    }

    fun getCreatedAt() : DateUtil = createdAt

    fun setUpdatedAt(time: Long) {
        updatedAt = DateUtil(time)
    }

    fun getUpdatedAt() : DateUtil = updatedAt

}
