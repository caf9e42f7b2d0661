/*
 * Draws a horizontal row of menu items straight onto a canvas, each a slot with an optional filled
 * circle, a scaled icon and a centered title, and reports taps to a listener. The Builder creates
 * the view, hands it the item list and calls refresh; onMeasure sizes the view from the item
 * count, and onDraw paints the background and items only for TYPE_LEFT and TYPE_RIGHT. Each draw
 * pass records the items' hit rectangles in itemRects, and onTouchEvent reads that list, so taps
 * can only match an item after at least one draw. A tap that hits no item fades the view out and
 * then removes it from its parent.
 */
package com.obrelin.model.center.widget.floatview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.obrelin.base.utils.FormatUtils

/**
 * Custom floating menu view
 * 浮动悬浮球/菜单界面
 */
class FloatMenuView(context: Context, private var menuType: Int) : View(context) {
    /**
     * Computed once from the display size at construction and never updated afterwards.
     */
    private val fullRect: RectF = run {
        val width = context.resources.displayMetrics.widthPixels
        val height = context.resources.displayMetrics.heightPixels
        RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    /**
     * Both colors start at 0 and are not reassigned anywhere in this class; 0 as an ARGB color is
     * fully transparent.
     */
    private var backgroundColor = 0
    private var circleColor = 0

    private var itemTop = 0F

    private var contentLeft = 0

    /**
     * Both are set to 50dp converted to pixels in init, and every item occupies one slot of this
     * size.
     */
    private val itemWidth: Int
    private val itemHeight: Int

    private var showDots = true

    private val padding: Int
    private val textSizePx: Int

    private val paint = Paint()

    private var itemList: MutableList<FloatItem> = mutableListOf()

    init {
        itemWidth = FormatUtils.dip2px(context, 50f)
        itemHeight = FormatUtils.dip2px(context, 50f)

        padding = FormatUtils.dip2px(context, 4f)
        textSizePx = FormatUtils.sp2px(context, 12f)

        setupPaint()
    }

    /**
     * Rebuilt on every drawItems pass in item order, so index i always lines up with itemList[i]
     * for the hit test.
     */
    private val itemRects = mutableListOf<RectF>()
    private var menuClickListener: OnMenuClickListener? = null

    /**
     * Keeps the caller's list by reference, so later changes to it show up at the next measure and
     * draw.
     */
    fun setItemList(itemList: MutableList<FloatItem>) {
        this.itemList = itemList
    }

    fun setOnMenuClickListener(menuClickListener: OnMenuClickListener?) {
        this.menuClickListener = menuClickListener
    }

    private fun setupPaint() {
        paint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            textSize = FormatUtils.sp2px(context, 12f).toFloat()
        }

        itemTop = 0F

        // TYPE_LEFT items start at the left edge; any other type shifts every item 20px to the
        // right.
        contentLeft = if (menuType == TYPE_LEFT) 0 else 20

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width is one slot per item plus 20px; for example, three items at 100px each give 320px.
        // Height is one item.
        setMeasuredDimension(
            itemWidth * itemList.size + 20, itemHeight
        )
    }

    private fun removeSelf() {
        // Requires a ViewGroup parent; the cast throws if the view has no parent.
        val parent = this.parent as ViewGroup
        parent.removeView(this)
    }

    fun refresh() {
        // With no items, invalidation is skipped and the previous drawing stays in place.
        if (itemList.isEmpty()) {
            return
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Other menu types draw nothing, so itemRects stays empty and every tap dismisses the
        // view.
        if (menuType == TYPE_LEFT || menuType == TYPE_RIGHT) {
            drawBackground(canvas)
            drawItems(canvas)
        }
    }

    private fun drawBackground(canvas: Canvas) {
        paint.color = backgroundColor
        canvas.drawRect(fullRect, paint)
    }

    private fun drawItem(canvas: Canvas, position: Int) {
        val menuItem = itemList[position]
        val itemText = menuItem.title
        val icon: Bitmap = menuItem.icon
        // With itemWidth 100px and contentLeft 20, item 1 is centered at 20 + 50 + 100 = 170px.
        val itemCenterX = (contentLeft + (itemWidth / 2) + itemWidth * position).toFloat()
        val itemCenterY = itemTop + (itemHeight / 2)
        val iconRatio = 0.4f
        // The icon is scaled to a square that is 40% of the item height, e.g. 40px for a 100px
        // item.
        val iconSize = iconRatio * itemHeight
        val scaledIcon = Bitmap.createScaledBitmap(
            icon, iconSize.toInt(), iconSize.toInt(), true
        )
        val halfIconSize = iconSize / 2
        val textHeight = textHeight(itemText,paint)
        val mainSpacing =
            (itemHeight - iconSize - textHeight - padding) / 2
        val top = itemCenterY - (itemHeight / 2) + mainSpacing
        paint.color = Color.WHITE
        canvas.drawBitmap(
            scaledIcon, null, RectF(
                itemCenterX - halfIconSize,
                top, itemCenterX + halfIconSize,
                top + iconSize
            ), paint
        )
        paint.color = Color.WHITE
        paint.textSize = textSizePx.toFloat()
        // The title is centered horizontally on the slot, and its baseline sits half the icon size
        // plus half the text height below the center, e.g. centerY + 20 + 10.
        canvas.drawText(
            itemText, itemCenterX - measureTextWidth(itemText, paint) / 2, (
                    itemCenterY + halfIconSize + textHeight(itemText,paint) / 2), paint
        )
    }

    /**
     * 没有采用布局文件，直接绘制
     */
    private fun drawItems(canvas: Canvas) {
        // Clearing first keeps itemRects in step with the list when items change between draws.
        itemRects.clear()
        for (i in itemList.indices) {
            canvas.save()
            paint.color = circleColor
            val topY: Float = itemTop
            val leftX = (contentLeft + i * itemWidth).toFloat()
            // With dots on, a circle whose radius is half the item width fills the slot; otherwise
            // a transparent rectangle is drawn instead.
            if (showDots) {
                canvas.drawCircle(
                    leftX + itemWidth / 2,
                    topY + itemHeight / 2, (itemWidth / 2).toFloat(), paint
                )
            } else {
                paint.color = Color.TRANSPARENT
                canvas.drawRect(
                    leftX, topY, leftX + itemWidth, topY + itemHeight, paint
                )
            }
            // The recorded hit area is the whole square slot, not just the circle.
            itemRects.add(RectF(leftX, topY, leftX + itemWidth, topY + itemHeight))
            paint.color = Color.TRANSPARENT
            drawItem(canvas, i)
            canvas.restore()
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN is handled and the first matching rectangle wins. With no listener set,
        // nothing matches, so the tap dismisses the view.
        if (event.action == MotionEvent.ACTION_DOWN) {
            for ((i, rectF) in itemRects.withIndex()) {
                if (menuClickListener != null && isInside(
                        PointF(event.x, event.y), rectF
                    )
                ) {
                    menuClickListener!!.onMenuClick(i, itemList[i].title)
                    return true
                }
            }
            dismiss()
        }
        // Returns false both for a miss and for every other action, so those events are not
        // consumed.
        return false
    }

    /**
     * 返回对应文字的高度
     * @param text
     * @param paint
     * @return 返回对应文字的高度
     */
    private fun textHeight(text: String, paint: Paint): Float {
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        // Returns the height of the glyph bounds divided by 1.1; for example, bounds 22px tall
        // give 20px.
        return rect.height() / 1.1f
    }

    private fun measureTextWidth(text: String, paint: Paint): Float {
        return paint.measureText(text)
    }

    /**
     * Created on the first dismiss and reused on later calls.
     */
    private var fadeAnimator: ObjectAnimator? = null

    /**
     * Fades the view out, then removes it from its parent.
     */
    fun dismiss() {
        // A dismiss while the fade is still running is ignored; once the fade has ended, the same
        // animator starts again.
        if (fadeAnimator == null) {
            fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
            fadeAnimator!!.apply {
                // Fades alpha from 1 to 0 over 50ms, and onAnimationEnd then detaches the view
                // through removeSelf.
                duration = 50

                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) = Unit

                    override fun onAnimationEnd(animator: Animator) = removeSelf()

                    override fun onAnimationCancel(animator: Animator) = Unit
                    override fun onAnimationRepeat(animator: Animator) = Unit
                })
            }
            fadeAnimator!!.start()
        } else {
            if (!fadeAnimator!!.isRunning) {
                fadeAnimator!!.start()
            }
        }
    }

    /**
     * 回调接口
     */
    interface OnMenuClickListener {
        fun onMenuClick(position: Int, value: String?)
    }

    private fun isInside(point: PointF, rect: RectF): Boolean {
        // Edges count as inside, so a point on the border shared by two items matches the lower
        // index, because the touch loop checks that one first.
        return point.x >= rect.left && point.x <= rect.right && point.y >= rect.top && point.y <= rect.bottom
    }

    /**
     * 构建者，建造者，用于链式编程
     */
    class Builder(private val activity: Context) {
        private var floatItems: MutableList<FloatItem> = mutableListOf()
        private var menuType = TYPE_LEFT
        fun setMenuType(type: Int): Builder {
            this.menuType = type
            return this
        }

        fun setItems(items: MutableList<FloatItem>): Builder {
            this.floatItems = items
            return this
        }

        /**
         * refresh only invalidates when the list is non-empty, so an empty builder yields a view
         * that measures just 20px wide.
         */
        fun build(): FloatMenuView {
            val menu = FloatMenuView(activity, menuType)
            menu.setItemList(floatItems)
            menu.refresh()
            return menu
        }
    }

    companion object {
        /** Menu opened from a logo on the right edge. */
        const val TYPE_RIGHT = 4

        /** Menu opened from a logo on the left edge. */
        const val TYPE_LEFT = 3
    }
}
