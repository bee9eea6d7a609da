/*
 * Single no-argument callback signalling that a tutorial has been completed.
 */
package com.almetro.betsim.android.ui.interfaces

interface OnCompleteTutorialListener {
    fun onComplete()
}
