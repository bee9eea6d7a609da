/*
 * Resolves a context to its activity through Util.getActivity, throwing when none is found.
 */
package com.almetro.betsim.android.extensions

import android.app.Activity
import android.content.Context

import com.almetro.betsim.android.lib.utils.Util

val Context.activity: Activity
    get() = Util.getActivity(this) ?: throw Exception("Activity not found in context!")
