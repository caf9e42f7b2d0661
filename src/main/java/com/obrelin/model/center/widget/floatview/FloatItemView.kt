/*
 * Draws one bitmap icon at a fixed square size, shifted, flipped or dimmed according to status.
 * Setting status clears shaking and redraws, onDraw reads status and changePosition to transform
 * the canvas, and shake stores the position and, while status is 0, runs a one-second animator
 * whose updates only trigger redraws.
 */
package com.obrelin.model.center.widget.floatview

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.animation.LinearInterpolator
import com.obrelin.base.utils.FormatUtils

/**
 * [FloatItemView] draw icon and animator
 */
@SuppressLint("ViewConstructor")
class FloatItemView(context: Context, var mBitmap: Bitmap?) : View(context, null) {
    /**
     * Set by shake and cleared when status changes or the shake animation ends.
     */
    private var shaking = false

    /**
     * 25 dp in pixels; onMeasure makes the view twice this, a 50 dp square.
     */
    private var baseSize = 0

    private var lastOffset = 0.0f

    private val paint: Paint

    private var shakeAnimator: ValueAnimator? = null
    private val interpolator = LinearInterpolator()

    /**
     * Any value other than 0 to 4 draws the icon with no transform at full opacity.
     */
    var status: Int = 0
        set(value) {
            field = value
            shaking = false
            invalidate()
        }
    /**
     * Status seen on the previous draw, starting at status's initial 0.
     */
    private var lastStatus: Int = status

    /**
     * When 1 and status is 0, the icon is drawn rotated 180 degrees.
     */
    var changePosition: Int = 0

    private fun onAnimatorUpdate(animator: ValueAnimator) {
        invalidate()
    }

    init {
        baseSize = FormatUtils.dip2px(getContext(), 25.0f)
        paint = Paint()
        paint.isAntiAlias = true
        paint.textSize = FormatUtils.px2sp(getContext(), 10.0f).toFloat()
        paint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        paint.alpha = 255
        if (status == 0) {
            if (lastStatus != 0) {
                canvas.restore()
            }
            if (changePosition == 1) {
                canvas.rotate(180.0f, (this.width / 2).toFloat(), (this.height / 2).toFloat())
            }
        } else if (status == 1) {
            canvas.translate(-this.width * 0.5f, 0.0f)
        } else if (status == 2) {
            canvas.translate(this.width * 0.5f, 0.0f)
            canvas.rotate(180.0f, (this.width / 2).toFloat(), (this.height / 2).toFloat())
        } else if (status == 3) {
            canvas.translate(-this.width * 0.5f, 0.0f)
            paint.alpha = 100
        } else if (status == 4) {
            canvas.translate(this.width * 0.5f, 0.0f)
            canvas.rotate(180.0f, (this.width / 2).toFloat(), (this.height / 2).toFloat())
            paint.alpha = 100
        }
        canvas.save()
        canvas.restore()
        if (mBitmap != null) {
            // Drawn at the transformed origin without scaling, so a bitmap larger than the view is
            // clipped.
            canvas.drawBitmap(mBitmap!!, 0.0f, 0.0f, this.paint)
        }
        lastStatus = status
    }

    /**
     * Ignores the parent's measure specs and always reports 2 * baseSize for both sides.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        this.setMeasuredDimension(2 * baseSize, 2 * baseSize)
    }

    fun shake(shake: Boolean, offset: Float, position: Int) {
        changePosition = position
        this.shaking = shake
        if (offset > 0.0f && offset != lastOffset) {
            lastOffset = 0.0f
        }
        // A running animator is not restarted, so repeated calls within the one-second run do
        // nothing beyond updating changePosition and shaking.
        if (shake && status == 0) {
            if (shakeAnimator != null && shakeAnimator!!.isRunning) {
                return
            }
            // The values 0, 6, 12, 0 are never read; each update only invalidates, and the end
            // listener clears shaking.
            shakeAnimator = ValueAnimator.ofFloat(0.0f, 6.0f, 12.0f, 0.0f)
            shakeAnimator?.interpolator = interpolator
            shakeAnimator?.addUpdateListener(this::onAnimatorUpdate)
            shakeAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    shaking = false
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            shakeAnimator?.duration = 1000L
            shakeAnimator?.start()
        }
    }
}
