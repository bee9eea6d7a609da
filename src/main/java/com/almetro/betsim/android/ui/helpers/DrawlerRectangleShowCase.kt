/*
 * Draws a rectangular showcase highlight. erase fills an off-screen bitmap with the overlay
 * colour, and drawShowcase clears a width-by-height rectangle centred on the target point.
 * drawToCanvas then copies that bitmap onto the view's canvas. The paints and rectangle are kept
 * as fields and reused on every draw.
 */
package com.almetro.betsim.android.ui.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import com.github.amlcurran.showcaseview.ShowcaseDrawer

class DrawlerRectangleShowCase(
  val context: Context,
  val width: Float,
  val height: Float,
  val overlightColor: Int
): ShowcaseDrawer {

  var eraserPaint: Paint = Paint()
  var basicPaint: Paint = Paint()
  var renderRect: RectF = RectF()

  init {
    // CLEAR mode zeroes every pixel it touches, so the rectangle becomes a transparent hole rather
    // than painted colour.
    val xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    this.eraserPaint.color = 0xFFFFFF
    this.eraserPaint.alpha = 0
    this.eraserPaint.xfermode = xfermode
    this.eraserPaint.isAntiAlias = true
  }

  override fun drawToCanvas(canvas: Canvas?, bitmapBuffer: Bitmap?) {
    if (canvas != null && bitmapBuffer != null) {
      canvas.drawBitmap(bitmapBuffer, 0.0f, 0.0f, basicPaint)
    }
  }

  override fun setShowcaseColour(color: Int) {
    this.eraserPaint.color = color
  }

  override fun getBlockedRadius(): Float {
    return this.width
  }

  override fun setBackgroundColour(backgroundColor: Int) {}

  override fun erase(bitmapBuffer: Bitmap?) {
    bitmapBuffer?.eraseColor(this.overlightColor)
  }

  /**
   * The rectangle is centred on (x, y), so width 100 and x 200 give left 150 and right 250.
   */
  override fun drawShowcase(buffer: Bitmap?, x: Float, y: Float, scaleMultiplier: Float) {
    val c = Canvas(buffer)
    this.renderRect.left = x - this.width / 2f
    this.renderRect.right = x + this.width / 2f
    this.renderRect.top = y - this.height / 2f
    this.renderRect.bottom = y + this.height / 2f
    c.drawRect(this.renderRect,  this.eraserPaint)
  }

  /**
   * toInt truncates, so a width of 120.7 reports 120.
   */
  override fun getShowcaseWidth(): Int {
    return this.width.toInt()
  }

  override fun getShowcaseHeight(): Int {
    return this.height.toInt()
  }

}
