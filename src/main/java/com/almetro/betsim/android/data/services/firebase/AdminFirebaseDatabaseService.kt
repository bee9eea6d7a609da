/*
 * Builds read-only queries against a separate admin database instance for per-language support
 * FAQs, promo code lookups and the maintenance flag, leaving callers to attach their own
 * listeners.
 */
package com.almetro.betsim.android.data.services.firebase

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService

object AdminFirebaseDatabaseService : FirebaseDatabaseService {
    //database URL
    override val database: FirebaseDatabase = FirebaseDatabase.getInstance("https://admin-database.example/")

    /**
     * Returns the topic entries for one language, sorted by their order child.
     */
    fun getSupportTopicFAQs(lang: String): Query? =
            reference.child("support").child("faq").child(lang).child("topic").orderByChild("order")

    /**
     * Matches exact code values under promocodes, so any entries that share a code all come back.
     */
    fun getPromoCode(code: String): Query =
            reference.child("promocodes").orderByChild("code").equalTo(code)

    fun isMaintenanceEnable(): Query =
            reference.child("system").child("maintenance").child("enable").orderByValue()

}
