/*
 * Checks Odds.getTypeDisplayFormat on decimal odds shown in each display type.
 */
package com.almetro.betsim.android.lib.config

import com.almetro.betsim.android.lib.config.data.Odds
import org.junit.Assert.assertEquals
import org.junit.Test

class OddsTest {
    @Test
    fun decimalKeepsOneOrTwoDecimals() {
        assertEquals("2.5", Odds.getTypeDisplayFormat(2.5, Odds.Type.DECIMAL))
        assertEquals("3.0", Odds.getTypeDisplayFormat(3.0, Odds.Type.DECIMAL))
        assertEquals("1.83", Odds.getTypeDisplayFormat(1.83, Odds.Type.DECIMAL))
    }

    @Test
    fun fractionalIsReduced() {
        // Fractional shows the profit per unit staked, reduced: 2.5 − 1 = 1.5 = 3/2, and 1.25 − 1
        // = 0.25 = 1/4.
        assertEquals("3/2", Odds.getTypeDisplayFormat(2.5, Odds.Type.FRACTIONAL))
        assertEquals("1/4", Odds.getTypeDisplayFormat(1.25, Odds.Type.FRACTIONAL))
    }

    @Test
    fun americanIsPositiveFromEvens() {
        // 3.0 wins 200 on 100 staked, so +200; 1.5 needs 200 staked to win 100, so −200.
        assertEquals("+200", Odds.getTypeDisplayFormat(3.0, Odds.Type.AMERICAN))
        assertEquals("-200", Odds.getTypeDisplayFormat(1.5, Odds.Type.AMERICAN))
    }
}
