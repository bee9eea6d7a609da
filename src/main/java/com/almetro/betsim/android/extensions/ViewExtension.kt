/*
 * Small view helpers for one-shot layout callbacks, inflation, conditional visibility changes and
 * Picasso image loading from a URL.
 */
package com.almetro.betsim.android.extensions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import com.squareup.picasso.Picasso

fun View.onViewTreeGlobalLayoutListener(onListener: () -> Unit) {
    this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing itself first makes the callback run once, on the first layout pass after
            // registering.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            onListener()
        }
    })
}

/**
 * With attachToRoot false the parent only supplies layout params; the caller adds the view.
 */
fun ViewGroup.inflateLayout(layout: Int): View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(layout, this, false)

fun View.visible(condition: Boolean = true) {
    // A false condition leaves visibility unchanged rather than reversing it.
    if (condition)
        visibility = View.VISIBLE
}

fun View.gone(condition: Boolean = true) {
    if (condition)
        visibility = View.GONE
}

fun View.invisible(condition: Boolean = true) {
    if (condition)
        visibility = View.INVISIBLE
}

fun ImageView.loadImageUrl(url: String) {
    Picasso.with(context).load(url).into(this)
}
