/*
 * Relaunches the Intent of a stored Activity with a previousRedirect extra, and returns false when
 * no Activity is stored.
 */
package com.almetro.betsim.android.ui.helpers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

@SuppressLint("StaticFieldLeak")
object RedirectTo
{
    var activity: Activity? = null
    fun startIntent(context: Context): Boolean
    {
        if (activity == null)
            return false

        val intent = activity?.intent
        intent?.putExtra("previousRedirect", true)
        context.startActivity(intent)
        return true
    }
}
