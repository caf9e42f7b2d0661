/*
 * Text watermark over the host activity: the logged-in user's UID, tiled diagonally across the
 * window in a view that takes no touches. Colour and size (sp) are set by the host.
 */
package com.obrelin.base.common

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Private constructor and one shared instance, so colour and size set here carry over to every
 * later show call. They reach the screen only through show, which passes them to the view on each
 * call.
 */
class Watermark private constructor() {

    /**
     * The default is grey at alpha 0x30 out of 0xFF, so the text shows faintly over the content.
     */
    private var textColor = Color.argb(0x30, 0x80, 0x80, 0x80)
    private var textSize = 14

    fun setTextColor(color: Int) {
        textColor = color
    }

    fun setTextSize(size: Int) {
        textSize = size
    }

    fun show(activity: Activity?) {
        activity ?: return
        // With no logged-in user or UID this returns early; a watermark already on screen is left
        // in place.
        val text = BaseConstance.userInfo?.uid?.let { "UID:$it" } ?: return
        activity.runOnUiThread {
            val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@runOnUiThread
            // The tag lookup reuses an existing watermark view, so repeated show calls update that
            // one view instead of stacking new ones.
            val view = root.findViewWithTag<WatermarkView>(TAG) ?: WatermarkView(activity).also {
                it.tag = TAG
                root.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            view.update(text, textColor, textSize)
        }
    }

    internal class WatermarkView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        var text: String = ""
            private set

        init {
            // A view that is not clickable does not consume touches, so taps reach the views
            // beneath it.
            isClickable = false
            isFocusable = false
        }

        fun update(text: String, color: Int, sizeSp: Int) {
            this.text = text
            paint.color = color
            // Converts sp to pixels with the display metrics. For example, 14 sp at a scaled
            // density of 2.0 gives 28 px.
            paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat(), resources.displayMetrics)
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            if (text.isEmpty()) return
            // Columns are twice the text width apart, and rows are six text heights apart. For
            // example, text 100 px wide at 28 px gives columns every 200 px and rows every 168 px.
            val stepX = paint.measureText(text) * 2
            val stepY = paint.textSize * 6
            canvas.save()
            // The loops cover one full width and height beyond each edge, so the corners stay
            // filled after the -30° turn about the centre.
            canvas.rotate(-30f, width / 2f, height / 2f)
            var y = -height.toFloat()
            while (y < height * 2) {
                var x = -width.toFloat()
                while (x < width * 2) {
                    canvas.drawText(text, x, y, paint)
                    x += stepX
                }
                y += stepY
            }
            canvas.restore()
        }
    }

    companion object {
        private const val TAG = "ly_watermark"
        private val instance = Watermark()

        @JvmStatic
        fun getInstance(): Watermark = instance
    }
}
