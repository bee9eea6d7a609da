/*
 * Adds to a promo code a long value read from metadata, defaulting to 0.
 */
package com.almetro.betsim.android.lib.admin.code

import com.google.firebase.database.DataSnapshot

class RetributionPromoCode(data: DataSnapshot) : PromoCode(data) {

    val value = data.child("metadata").child("value").value?.toString()?.toLong() ?: 0L
}
