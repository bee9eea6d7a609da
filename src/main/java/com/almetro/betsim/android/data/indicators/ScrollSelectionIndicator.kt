/*
 * Singleton holding a previous item position and a visible group position, both starting at 0.
 */
package com.almetro.betsim.android.data.indicators

object ScrollSelectionIndicator {
    var itemPositionPrevious: Int = 0

    var groupPositionVisible: Int = 0
}
