/*
 * Callback contract for reacting when a Quiz item is clicked.
 */
package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.lib.admin.Quiz

interface OnClickQuizListener {
    fun onClick(quiz: Quiz)
}
