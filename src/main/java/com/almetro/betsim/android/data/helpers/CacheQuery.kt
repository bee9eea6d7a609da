/*
 * Holds the options for a cached query: a cache delay in seconds plus ordering, equality, range
 * and limit filters, each defaulting to null or false.
 */
package com.almetro.betsim.android.data.helpers

class CacheQuery(
    val delay: Int? = null, // in seconds
    val orderByChild: String? = null,
    val orderByValue: Boolean = false,
    val orderByKey: Boolean = false,
    val equalTo: Any? = null,
    val startAt: Any? = null,
    val endAt: Any? = null,
    val limitToFirst: Int? = null,
    val limitToLast: Int? = null
)
{}
