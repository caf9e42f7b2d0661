/*
 * Shows themed toasts with a custom view and can be called from any thread. show checks the input,
 * computes a width limit from the screen and runs showOnMain on the main looper, either directly
 * or by posting. showOnMain suppresses the same text repeated within two seconds, cancels the
 * previous toast, builds a TextView via createToastView and shows it. lastToastText, lastShowTime
 * and currentToast are touched only inside showOnMain, so they are only changed on the main
 * thread.
 */
package com.obrelin.base.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.getLanguageConfigInfo
import com.obrelin.base.config.ThemeType
import kotlin.math.roundToInt

/**
 * 随主题明暗切换样式的通用 Toast 提示
 */
object ToastUtils {

    private const val THROTTLE_TIME = 2 * 1000L   // 防抖动
    private const val LONG_TEXT_THRESHOLD = 15    // 超过该长度使用长时长显示
    /** 主线程 Handler 确保从后台线程调用也能安全显示 Toast。 */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var lastToastText: String? = null
    private var lastShowTime: Long = 0
    /** 持有当前 Toast 实例，显示新 Toast 前先取消旧 Toast。 */
    private var currentToast: Toast? = null

    /**
     * 构建 Toast 显示内容：基于 themeType 切换明暗主题（背景/文字反色）。
     */
    private fun createToastView(context: Context, message: String, maxWidthPx: Int): TextView {
        val density = context.resources.displayMetrics.density
        val isDark = BaseConstance.themeType == ThemeType.Dark

        // The dark theme uses the fixed dark background with white text; any other theme uses
        // white with black text.
        val bgColor = if (isDark) 0xE6222222.toInt() else Color.WHITE
        val textColor = if (isDark) Color.WHITE else Color.BLACK

        val textView = TextView(context).apply {
            text = message
            this.setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            gravity = Gravity.CENTER
            setSingleLine(false)
            maxLines = Int.MAX_VALUE
            ellipsize = null
            maxWidth = maxWidthPx
            val hPadding = (16 * density).roundToInt()
            val vPadding = (12 * density).roundToInt()
            setPadding(hPadding, vPadding, hPadding, vPadding)
        }

        // 圆角背景
        textView.background = GradientDrawable().apply {
            setColor(bgColor)
            cornerRadius = 8 * density
        }

        // 测量：超过两行则切换起始对齐
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(maxWidthPx, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Measuring with AT_MOST at maxWidthPx gives the real line count before display. Text that
        // wraps beyond two lines is start-aligned instead of centered.
        if (textView.lineCount > 2) {
            textView.gravity = Gravity.START
        }

        return textView
    }

    private fun show(context: Context?, message: String?) {
        if (context == null || message.isNullOrBlank()) return
        // The posted task holds the application context rather than the caller's, while the
        // caller's context still supplies the display metrics.
        val appContext = context.applicationContext ?: context
        val dm = context.resources.displayMetrics
        // The width is the screen width minus 24dp on each side, at least 1px and at most 480dp.
        // Example: 1080px wide at density 3 gives 1080 - 144 = 936, which is under the 1440 cap,
        // so the result is 936.
        val maxWidthPx = (dm.widthPixels - 48 * dm.density).roundToInt()
            .coerceAtLeast(1)
            .coerceAtMost((480 * dm.density).roundToInt().coerceAtLeast(1))

        val task = Runnable { showOnMain(appContext, message, maxWidthPx) }
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else mainHandler.post(task)
    }

    /**
     * 实际显示逻辑（保证在主线程调用）：
     * 1. 防抖动：相同消息在 [THROTTLE_TIME] 内忽略
     * 2. 取消旧 Toast 再显示新 Toast
     * 3. 更新防抖动记录
     */
    private fun showOnMain(context: Context, message: String, maxWidthPx: Int) {
        // elapsedRealtime ignores wall-clock changes, so clock adjustments cannot skew the
        // two-second window.
        val currentTime = SystemClock.elapsedRealtime()

        // 防抖动：相同消息在间隔时间内忽略
        if (message == lastToastText && currentTime - lastShowTime < THROTTLE_TIME) return

        val toastView = createToastView(context, message, maxWidthPx)
        val toast = Toast(context).apply {
            // Text of up to 15 characters shows briefly; longer text gets LENGTH_LONG.
            duration = if (message.length <= LONG_TEXT_THRESHOLD) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
            view = toastView
        }

        // 取消旧 Toast
        currentToast?.cancel()
        currentToast = toast

        toast.show()

        // The time is recorded only when a toast is actually shown, so suppressed repeats don't
        // extend the window. Example: a text shown at 0 ms and repeated at 1500 and 2500 ms
        // appears again at 2500.
        lastToastText = message
        lastShowTime = currentTime
    }

    /**
     * 显示服务器语言配置中的 Toast。
     * 优先从 `getLanguageConfigInfo(tag)` 获取服务器下发的文案，
     * 若不存在则回退到本地 `strings.xml` 的 [sourceId] 资源。
     *
     * @param tag 服务器语言配置的 key
     * @param sourceId 本地兜底 string resource ID
     */
    fun showServerToast(tag: String, sourceId: Int) {
        val activity = BaseConstance.activity ?: return
        val config = getLanguageConfigInfo(tag)
        // Missing or blank server text falls back to the local string resource.
        val text = if (config.isNullOrBlank()) {
            activity.getString(sourceId)
        } else {
            config
        }
        showShort(activity, text)
    }

    fun showShort(context: Context?, message: String?) {
        show(context, message)
    }

    /**
     * 在主线程显示短 Toast（允许从后台线程安全调用）。
     */
    fun showShortMain(message: String) {
        // Calls from other threads already work because show posts to the main looper, so this
        // simply delegates to showShort(message).
        showShort(message)
    }

    /**
     * 使用 [BaseConstance.activity] 显示 Toast。
     */
    fun showShort(message: String) {
        showShort(BaseConstance.activity, message)
    }
}
