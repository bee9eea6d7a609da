package com.almetro.betsim.android.ui.helpers

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.lib.utils.Util

/**
 * Helpers that build and animate common views
 */
class ViewElement {

    //region Static Methods
    companion object {

        @Deprecated("")
        fun getProgressBar(context: Context, left: Int = 200, top: Int = 200, right: Int = 200, bottom: Int = 200): ProgressBar {
            val pb = ProgressBar(context)
            // These are FrameLayout params, so the margins only take effect when the bar is added
            // to a FrameLayout. The default 200 is in pixels on every side.
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.setMargins(left, top, right, bottom)
            pb.layoutParams = params
            return pb
        }


        /**
         * Create a LinearLayout
         *
         * @param context activity context
         * @param orientation layout orientation
         * @param layoutParams layout params of the layout
         */
        fun getLinearLayout(context: Context, orientation: Int = LinearLayout.VERTICAL,
                                      layoutParams: LinearLayout.LayoutParams = getLayoutParamsMatchWrap()): LinearLayout {
            val ll = LinearLayout(context)
            ll.orientation = orientation
            ll.layoutParams = layoutParams
            return ll
        }



        /**
         * Show ViewElement with Message no data
         *
         * @param context activity context
         */
        @Deprecated("")
        fun deployMessageNotData(context: Context, viewGroup: android.view.ViewGroup,
                                 message: Int = R.string.exception_no_data,
                                 backgroundColor: Int = R.color.backgroundNotData,
                                 textColor: Int = R.color.textDarkSub,
                                 removeViews: Boolean = true){


            val frame: LinearLayout = LinearLayout(context)

            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            frame.layoutParams = params
            frame.background = ColorDrawable( Util.getColor(context, backgroundColor))

            // Centering on the frame and on the text keeps the message in the middle both ways,
            // whatever size the group gives it.
            frame.gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

            val tv = TextView(context)

            tv.setText(message)
            tv.setTextColor(Util.getColor(context, textColor))
            // setTextSize(float) takes scaled pixels, so the text follows the user's font scale.
            tv.setTextSize(20f)
            tv.gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

            frame.addView(tv)

            // With removeViews true, the message replaces everything in the group; with false, it
            // is added after the existing children.
            if(removeViews) {
                viewGroup.removeAllViews()
            }

            viewGroup.addView(frame)

        }

        /**
         * Get LayoutParams with match_parent
         *
         * @param left margin left
         * @param top margin top
         * @param right margin right
         * @param bottom margin bottom
         * @param weight set weight to the view
         */
        fun getLayoutParamsMatchWrap(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0,
                           weight: Float = 0f): LinearLayout.LayoutParams {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // setMargins takes pixels, not dp.
            params.setMargins(left, top, right, bottom)
            params.weight = weight
            return params
        }

        /**
         * Get LayoutParams with wrap_content
         *
         * @param left margin left
         * @param top margin top
         * @param right margin right
         * @param bottom margin bottom
         * @param weight set weight to the view
         */
        fun getLayoutParamsWrapWrap(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0,
                           weight: Float = 0f): LinearLayout.LayoutParams {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(left, top, right, bottom)
            // With the default weight of 0, the view keeps its measured size and gets no share of
            // leftover space.
            params.weight = weight
            return params
        }


        /**
         * Get LayoutParams with match_parent
         *
         * @param left margin left
         * @param top margin top
         * @param right margin right
         * @param bottom margin bottom
         * @param weight set weight to the view
         */
        fun getLayoutParamsMatchMatch(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0,
                                    weight: Float = 0f): LinearLayout.LayoutParams {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.setMargins(left, top, right, bottom)
            params.weight = weight
            return params
        }


        /**
         * Animate View from Right to Left
         *
         * @param view the view will be animate
         * @param duration animation duration
         */
        fun animateViewRightToLeft(view: View, duration: Long = 1000){
            view
                    .animate()
                    .translationX(view.width.toFloat() * -1)
                    .setDuration(duration)
                    .setListener(object: Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                            // Nothing
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            // Hiding the view once it has slid out keeps it from taking touches or
                            // space while it sits off its position.
                            view.gone()
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                            // Nothing
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            // Nothing
                        }
                    })
                    .start()
        }

    }
    //endregion

}
