/*
 * Shows a draggable floating logo over an Activity through its WindowManager, snaps it toward the
 * nearer screen edge after a drag, and swaps it for a side menu on a tap. The logo view and the
 * two menu containers share one WindowManager.LayoutParams, so whichever is attached appears at
 * the same spot, and the isMenuShown and isDocked flags gate the timers, animation and tapping.
 * The constructor builds everything, show() attaches the logo and starts the idle countdown, and
 * destroy() saves side and height to SharedPreferences before detaching. Two chained two-second
 * timers change the logo's status after inactivity.
 */
package com.obrelin.model.center.widget.floatview

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.obrelin.base.utils.FormatUtils
import com.obrelin.model.center.R
import kotlin.math.abs

class FloatLogoController(activity: Activity, onMenu: (Int) -> Unit) {

    /**
     * The view attached while the menu is closed; toggleMenu and collapseMenu swap it with
     * leftMenu or rightMenu in the window.
     */
    private var floatView: FloatItemView? = null

    /**
     * Built once during construction and reused; added to the window in place of floatView when
     * the menu opens on the left.
     */
    private var leftMenu: LinearLayout? = null
    private var rightMenu: LinearLayout? = null

    // touch params
    private var touchStartX = 0f
    /**
     * Offset of the finger inside the view at press, subtracted in onTouchMove so the view keeps
     * that offset instead of jumping under the finger.
     */
    private var touchStartY = 0f
    /**
     * Screen position at press, compared with the last position to tell a drag from a tap.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    /**
     * Updated on every move; onTouchUp reads lastRawX to choose the side.
     */
    private var lastRawX = 0f
    private var lastRawY = 0f

    /**
     * True while a menu container, not floatView, is in the window; timers and updateLayout check
     * it.
     */
    private var isMenuShown = false
    /**
     * Set true by updateLayout and each animation step, false at press and when the snap ends;
     * toggleMenu ignores taps while it is true and the timers only change status while it is
     * false.
     */
    private var isDocked = false
    private var defaultSide = SIDE_LEFT
    /**
     * SIDE_LEFT or SIDE_RIGHT; picks the menu, the snap direction and the arrow or transparent
     * status, and is saved on destroy.
     */
    private var side = defaultSide

    val onMenuClick: (Int) -> Unit = onMenu

    /**
     * SharedPreferences keys read in initLayoutParams and written in removeFromWindow.
     */
    private val keyHintLocation = "hintLocation"
    private val keyLocationY = "locationY"

    private val handler = Handler(Looper.getMainLooper())
    private var snapAnimator: ValueAnimator? = null
    private val interpolator: Interpolator = LinearInterpolator()
    /**
     * Latest value of snapAnimator, used by moveStep as the pixel distance for one step.
     */
    private var animStep = 0
    /**
     * Posted to the main handler once per animation frame.
     */
    private val updateRunnable = Runnable {
        isDocked = true
        moveStep()
    }

    /**
     * Returns true for every event, consuming the whole gesture; ACTION_CANCEL is handled like
     * ACTION_UP so the snap and the tap check still run.
     */
    private val touchListener = View.OnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> onTouchDown(event)
            MotionEvent.ACTION_MOVE -> onTouchMove(event)
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> onTouchUp()
        }
        true
    }

    /**
     * idleTimer starts fadeTimer when it finishes, so the logo shows an arrow after two idle
     * seconds and turns transparent after four.
     */
    private var idleTimer: CountDownTimer? = null
    private var fadeTimer: CountDownTimer? = null

    /**
     * Set in initLayoutParams: minY is 25dp, the height updateLayout moves the view to when its
     * top goes off screen.
     */
    private var minY = 0
    private var screenWidth = 0

    private var menuItems = mutableListOf<FloatItem>()

    @DrawableRes
    private var logoResId: Int = 0
    private var menuBackground: Drawable? = null
    private var arrowBitmap: Bitmap? = null
    private val windowManager: WindowManager
    private val layoutParams: WindowManager.LayoutParams

    init {
        // The logo, background, menu items and arrow bitmap must exist before initFloatView builds
        // the menus and logo view from them.
        logoResId = FormatUtils.getAttrId(activity, R.attr.ds_sdk_logo_float)
        side = defaultSide
        menuItems = ArrayList()

        //初始化背景
        menuBackground = ContextCompat.getDrawable(activity, R.drawable.ds_center_float_menu_bg)
        //初始化菜单数据
        menuItems.add(
            FloatItem(
                FormatUtils.formatShowString("SDK_LOGIN_ACCOUNT", R.string.ds_center_float_account),
                BitmapFactory.decodeResource(
                    activity.resources, R.mipmap.ds_sdk_float_account
                )
            )
        )

        // Second menu item; onMenuItemTouchUp collapses the menu itself only for index 0.
        menuItems.add(
            FloatItem(
                FormatUtils.formatShowString("SDK_LOGIN_HIDE", R.string.ds_center_float_invisible),
                BitmapFactory.decodeResource(activity.resources, R.mipmap.ds_sdk_float_gone)
            )
        )

        //初始化箭头
        arrowBitmap = BitmapFactory.decodeResource(
            activity.resources, R.mipmap.ds_center_float_arrow
        )

        windowManager = activity.windowManager
        layoutParams = WindowManager.LayoutParams()

        // layoutParams is created just above and must be filled before the views are added in
        // show().
        initLayoutParams(activity)
        initFloatView(activity)
        initTimers()
    }

    /**
     * Skipped while the menu is shown, since floatView is then not attached and updateViewLayout
     * would fail. Example: height 150 and y 60 give 60 - 75 = -15, which is at most 0, so y
     * becomes minY.
     */
    private fun updateLayout() {
        isDocked = true
        try {
            if (!isMenuShown) {
                val view = floatView
                if (view != null && layoutParams.y - view.height / 2 <= 0) {
                    layoutParams.y = minY
                    isDocked = true
                }
                windowManager.updateViewLayout(floatView, layoutParams)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initTimers() {
        //start time out
        idleTimer = object : CountDownTimer((2 * 1000).toLong(), 10) {
            override fun onTick(millisUntilFinished: Long) {
                if (isMenuShown) {
                    idleTimer?.cancel()
                }
            }

            override fun onFinish() {
                if (isMenuShown) {
                    idleTimer?.cancel()
                    return
                }
                if (!isDocked) {
                    fadeTimer?.start()
                    if (side == SIDE_LEFT) {
                        floatView?.status = STATUS_ARROW_LEFT
                    } else {
                        floatView?.status = STATUS_ARROW_RIGHT
                    }

                }
            }
        }

        // Runs only after idleTimer finishes; on finish switches the logo to the transparent
        // status for its side unless the menu is open or an animation step is in progress.
        fadeTimer = object : CountDownTimer((2 * 1000).toLong(), 10) {
            override fun onTick(millisUntilFinished: Long) {
                if (isMenuShown) {
                    fadeTimer?.cancel()
                }
            }

            override fun onFinish() {
                if (isMenuShown) {
                    fadeTimer?.cancel()
                    return
                }
                if (!isDocked) {
                    if (side == SIDE_LEFT) {
                        floatView?.status = STATUS_TRANSPARENT_LEFT
                    } else {
                        floatView?.status = STATUS_TRANSPARENT_RIGHT
                    }
                }
            }
        }

    }

    /**
     * Stops a running snap and both countdowns and restores the normal status so a faded logo
     * reappears as soon as it is touched.
     */
    private fun onTouchDown(event: MotionEvent) {
        snapAnimator?.cancel()
        handler.removeCallbacks(updateRunnable)
        isDocked = false
        idleTimer?.cancel()
        fadeTimer?.cancel()

        floatView?.let {
            if (it.status != STATUS_NORMAL) {
                it.status = STATUS_NORMAL
            }
        }

        touchStartX = event.x
        touchStartY = event.y
        downRawX = event.rawX
        downRawY = event.rawY
        lastRawX = event.rawX
        lastRawY = event.rawY
    }

    /**
     * The view follows the finger only after it moves more than a quarter of the view width on
     * either axis. Example: width 150 gives 37, so a 20 px wobble leaves it in place.
     */
    private fun onTouchMove(event: MotionEvent) {
        lastRawX = event.rawX
        lastRawY = event.rawY

        floatView?.let {
            if (abs(lastRawX - downRawX) > it.width / 4 || abs(lastRawY - downRawY) > it.width / 4) {
                layoutParams.x = (lastRawX - touchStartX).toInt()
                layoutParams.y = (lastRawY - touchStartY).toInt() - it.height / 2
                updateLayout()
                // Alpha is 1 at screen centre and 0 at either edge; for width 1080, half is 540
                // and x = 270 gives (540 - 270) / 540 = 0.5.
                val half = (screenWidth / 2).toDouble()
                val alpha = ((half - abs(layoutParams.x - half)) / half).toFloat()
                it.shake(isDocked, alpha, side)
            } else {
                // Within the threshold the view stays put and is told it is not docked, with alpha
                // 0.
                isDocked = false
                it.shake(isDocked, 0f, side)
            }
        }
    }

    /**
     * Side is chosen by where the finger was lifted relative to screen centre, then the snap
     * starts on every release, tap or drag.
     */
    private fun onTouchUp() {
        val half = screenWidth / 2
        side = if (lastRawX < half) SIDE_LEFT else SIDE_RIGHT

        if (snapAnimator == null) {
            // Created once and reused; the value rises linearly to 64 over one second, so each
            // frame moves the view further than the last.
            snapAnimator = ValueAnimator.ofInt(64).apply {
                interpolator = this@FloatLogoController.interpolator
                duration = 1000

                val updateListener = ValueAnimator.AnimatorUpdateListener { valueAnimator ->
                    animStep = valueAnimator.animatedValue as Int
                    // Only posted to the handler, so isDocked set by moveStep is still false when
                    // toggleMenu checks it later in this same release.
                    handler.post(updateRunnable)
                }
                val animatorListener = object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {

                    }

                    // Runs when the snap ends, including after moveStep cancels it at an edge;
                    // hands the logo back to the idle countdown.
                    override fun onAnimationEnd(animator: Animator) {
                        if (layoutParams.x < 0) {
                            layoutParams.x = 0
                        } else if (abs(layoutParams.x) > screenWidth) {
                            layoutParams.x = screenWidth
                        }
                        updateLayout()
                        isDocked = false
                        floatView?.shake(isDocked, 0f, side)
                        idleTimer?.start()
                    }

                    override fun onAnimationCancel(animator: Animator) {
                        if (layoutParams.x < 0) {
                            layoutParams.x = 0
                        } else if (abs(layoutParams.x) > screenWidth) {
                            layoutParams.x = screenWidth
                        }
                        updateLayout()
                        isDocked = false
                        floatView?.shake(isDocked, 0f, side)
                        idleTimer?.start()
                    }

                    override fun onAnimationRepeat(animator: Animator) {

                    }

                }
                addUpdateListener(updateListener)
                addListener(animatorListener)
            }
        }

        if (snapAnimator != null && !snapAnimator!!.isRunning) {
            snapAnimator!!.start()
        }
        floatView?.let {
            // A release counts as a tap when movement stays within one fifth of the view's width
            // and height, 30 px for a 150 px view.
            if (abs(lastRawX - downRawX) > it.width / 5 || abs(lastRawY - downRawY) > it.height / 5) {
                isDocked = false
            } else {
                toggleMenu()
            }
        }
    }


    /**
     * The callback runs before collapsing, for every index.
     */
    private fun onMenuItemTouchUp(name: String, index: Int) {
        onMenuClick.invoke(index)
        if (index == 0) {
            collapseMenu()
        }
    }

    /**
     * 将悬浮View重新添加到WindowManager中
     */
    fun collapseMenu() {
        // Public so callers can close the menu; removing the menu container before re-adding
        // floatView keeps only one of them attached, and any window error leaves isMenuShown
        // unchanged.
        try {
            if (isMenuShown) {
                if (side == SIDE_RIGHT) {
                    windowManager.removeViewImmediate(rightMenu)
                    windowManager.addView(floatView, layoutParams)
                } else {
                    windowManager.removeViewImmediate(leftMenu)
                    windowManager.addView(floatView, layoutParams)
                }
                isMenuShown = false
                idleTimer?.start()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // Menu shown on the left side: icon first, then the menu items
    private fun buildLeftMenu(activity: Activity) {
        // The icon is added before the menu so it stays at the left edge.
        val linearContainer = createMenuLayout(activity)
        linearContainer.addView(createIconView(activity))
        val menu = createMenu(activity, FloatMenuView.TYPE_LEFT)
        setMenuListener(menu)
        linearContainer.addView(menu)
        this.leftMenu = linearContainer
    }

    /**
     * Tapping the icon inside an open menu closes the menu.
     */
    private fun createIconView(activity: Activity): ImageView {
        val iconView = ImageView(activity)
        iconView.layoutParams =
            WindowManager.LayoutParams(
                FormatUtils.dip2px(activity, 50f),
                FormatUtils.dip2px(activity, 50f)
            )
        iconView.setBackgroundResource(logoResId)
        iconView.setOnClickListener {
            collapseMenu()
        }
        return iconView
    }

    /**
     * The menu is added before the icon so the icon sits at the right edge.
     */
    private fun buildRightMenu(activity: Activity) {
        val linearContainer = createMenuLayout(activity)
        val menu = createMenu(activity, FloatMenuView.TYPE_RIGHT)
        setMenuListener(menu)
        linearContainer.addView(menu)
        linearContainer.addView(createIconView(activity))
        this.rightMenu = linearContainer
    }

    /**
     * The 50dp height matches the icon.
     */
    private fun createMenuLayout(activity: Activity): LinearLayout {
        val layout = LinearLayout(activity)
        layout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, FormatUtils.dip2px(activity, 50f))
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER
        ViewCompat.setBackground(layout, menuBackground)
        return layout
    }

    private fun createMenu(activity: Activity, menuType: Int): FloatMenuView {
        return FloatMenuView.Builder(activity).setItems(menuItems).setMenuType(menuType)
            .build()
    }

    private fun setMenuListener(menu: FloatMenuView) {
        menu.setOnMenuClickListener(object : FloatMenuView.OnMenuClickListener {
            override fun onMenuClick(position: Int, value: String?) {
                onMenuItemTouchUp(value.orEmpty(), position)

            }
        })
    }

    /**
     * A second call makes addView throw, which is caught; the timers are rebuilt if missing.
     */
    fun show() {
        try {
            floatView?.let { windowManager.addView(it, layoutParams) }
            if (idleTimer == null) {
                initTimers()
            }
            idleTimer?.start()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both menu containers are built before the logo view and kept for the controller's life.
     */
    private fun initFloatView(activity: Activity) {
        buildLeftMenu(activity)
        buildRightMenu(activity)
        floatView = FloatItemView(activity, arrowBitmap)
        floatView!!.layoutParams = WindowManager.LayoutParams(
            FormatUtils.dip2px(activity, 50f),
            FormatUtils.dip2px(activity, 50f)
        )
        setTouchListener()
    }

    private fun setTouchListener() {
        floatView?.setOnTouchListener(touchListener)
    }

    /**
     * Gravity LEFT or TOP makes x and y offsets from the top-left corner, and FLAG_NOT_FOCUSABLE
     * leaves key input with the activity.
     */
    private fun initLayoutParams(activity: Activity) {
        minY = FormatUtils.dip2px(activity, 25f)
        screenWidth = activity.resources.displayMetrics.widthPixels
        val screenHeight = activity.resources.displayMetrics.heightPixels

        layoutParams.apply {
            format = PixelFormat.RGBA_8888
            gravity = Gravity.LEFT or Gravity.TOP
            flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

            //initHint
            side = getPref(activity, keyHintLocation, defaultSide)
            // Example: height 2400 and minY 75 give (2400 - 75) / 2 / 3 = 387.
            val defaultY = (screenHeight - minY) / 2 / 3
            val savedY = getPref(activity, keyLocationY, defaultY)
            x = if (side == SIDE_LEFT) 0 else screenWidth
            // A saved y is used only when it is non-zero and differs from the default; otherwise
            // the default applies.
            y = if (savedY != 0 && savedY != defaultY) {
                savedY
            } else {
                defaultY
            }

            alpha = 1f
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * Opening removes floatView, adds the side's menu at the same layoutParams and stops the idle
     * countdown; closing reverses this and restarts it. isMenuShown changes even if the window
     * calls fail.
     */
    private fun toggleMenu() {
        if (isDocked) {
            return
        }
        if (!isMenuShown) {
            try {
                windowManager.removeViewImmediate(floatView)
                if (side == SIDE_RIGHT) {
                    windowManager.addView(rightMenu, layoutParams)
                } else {
                    windowManager.addView(leftMenu, layoutParams)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            isMenuShown = true
            idleTimer?.cancel()
        } else {
            if (isMenuShown) {
                try {
                    val menu = if (side == SIDE_LEFT) leftMenu else rightMenu
                    windowManager.removeViewImmediate(menu)
                    windowManager.addView(floatView, layoutParams)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                isMenuShown = false
            }
            idleTimer?.start()
        }
    }

    /**
     * Runs on the main thread once per animation frame.
     */
    private fun moveStep() {
        val curX = layoutParams.x

        // condition stop all the actions
        if (curX !in 1 until screenWidth) {
            if (curX < 0) {
                layoutParams.x = 0
            } else if (abs(layoutParams.x) > screenWidth) {
                layoutParams.x = screenWidth
            }
            if (snapAnimator != null && snapAnimator!!.isRunning) {
                snapAnimator!!.cancel()
            }
            updateLayout()
            isDocked = false
            return
        }

        // Left moves toward x = 0, right toward screenWidth.
        if (side == SIDE_LEFT) {
            layoutParams.x = curX - animStep
        } else {
            layoutParams.x = curX + animStep
        }
        updateLayout()

        val half = (screenWidth / 2).toDouble()
        val alpha = ((half - abs(layoutParams.x - half)) / half).toFloat()

        floatView?.shake(isDocked, alpha, side)
    }

    /**
     * 回收释放资源
     */
    fun destroy(context: Context) {
        removeFromWindow(context)
    }

    private fun putPref(context: Context, key: String, value: Int) {
        try {
            // apply() writes in the background without blocking the caller.
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().apply {
                putInt(key, value)
                apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeFromWindow(context: Context) {
        // Saved before removal so the next controller opens at the same side and height.
        putPref(context, keyHintLocation, side)
        putPref(context, keyLocationY, layoutParams.y)
        floatView?.clearAnimation()
        try {
            idleTimer?.cancel()
            if (isMenuShown) {
                windowManager.removeViewImmediate(if (side == SIDE_LEFT) leftMenu else rightMenu)
            } else {
                windowManager.removeViewImmediate(floatView)
            }
            isMenuShown = false
            isDocked = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any exception from SharedPreferences returns the given default.
     */
    private fun getPref(context: Context, key: String, def: Int): Int {
        try {
            val preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            return preferences.getInt(key, def)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return def
    }

    companion object {
        private const val PREF_NAME = "floatLogo"

        private const val SIDE_LEFT = 0
        private const val SIDE_RIGHT = 1

        /**
         * Values assigned to floatView.status by the press handler and the two timers.
         */
        private const val STATUS_NORMAL = 0
        private const val STATUS_ARROW_LEFT = 1
        private const val STATUS_ARROW_RIGHT = 2
        private const val STATUS_TRANSPARENT_LEFT = 3
        private const val STATUS_TRANSPARENT_RIGHT = 4
    }
}
