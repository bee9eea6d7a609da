/*
 * Lazily builds one instance per holder with double-checked locking: the volatile read skips the
 * lock once the instance is set, and the synchronized recheck stops two threads from both creating
 * it.
 */
package com.almetro.betsim.android.lib.holders

/**
 * Singleton Holder with one argument
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Dropping the creator means later calls never use their argument.
                creator = null
                created
            }
        }
    }
}
