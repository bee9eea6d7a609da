package com.almetro.betsim.android.ui.helpers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.widget.LinearLayout

/**
 * Exposes weight, visibility and alpha of a view placed in a LinearLayout
 * so they can be animated with an ObjectAnimator.
 */
class ViewAnimationWrapper(view: View){

    /**
     * Set only in init, after the parent check passes; every accessor below dereferences it with
     * !!.
     */
    private var view: View? = null

    var weight: Float
        get() = (view!!.layoutParams as LinearLayout.LayoutParams).weight
        set(weight) {
            (view!!.layoutParams as LinearLayout.LayoutParams).weight = weight
            // Changing the weight field alone does not trigger a relayout, so the parent is asked
            // to measure again for each animated value.
            view!!.parent.requestLayout()
        }

    var visibility: Int
        get() = view!!.visibility
        set(value) {
            view!!.visibility = value
        }

    var alpha: Float
        get() = view!!.alpha
        set(value) {
            view!!.alpha = value
        }

    init {
        val params = view.layoutParams
        // Only views with LinearLayout.LayoutParams are accepted; any other kind, including null
        // params, throws before the view is stored.
        if(params is LinearLayout.LayoutParams) {
        }else {
            throw IllegalArgumentException("The view should have LinearLayout as parent")
        }
        this.view = view
    }

    fun weight(value: Float, duration: Long = 1000, callBackComplete: () -> Unit = {}){
        // A hardware layer is held during the animation and reset to LAYER_TYPE_NONE in
        // onAnimationEnd before the callback runs.
        view?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The animator drives the "weight" property through its setter
        val weightAnim = ObjectAnimator.ofFloat(this, "weight", weight, value)
        weightAnim.duration = duration

        weightAnim.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator?) {
                view!!.setLayerType(View.LAYER_TYPE_NONE, null)
                callBackComplete()
            }
        })

        weightAnim.start()

    }

    /**
     * Fades the view through alpha and applies the requested visibility only when the fade ends.
     */
    fun visibility(value: Int, duration: Long = 1000, callBackComplete: () -> Unit = {}){
        var alphaValue: Float = 0f

        if(value == View.VISIBLE) {

            visibility = View.VISIBLE
            alpha = 0f
            alphaValue = 1f
        }else{
            // The view stays visible while fading out so the fade can be seen; for example, GONE
            // runs alpha from 1 to 0 and then sets GONE at the end.
            visibility = View.VISIBLE
            alpha = 1f
            alphaValue = 0f
        }

        view?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The start value is the alpha set just above, 0 when showing and 1 when hiding.
        val alphaAnim = ObjectAnimator.ofFloat(this, "alpha", alpha, alphaValue)
        alphaAnim.duration = duration

        alphaAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                visibility = value
                view!!.setLayerType(View.LAYER_TYPE_NONE, null)
                callBackComplete()
            }
        })

        alphaAnim.start()
    }

}
