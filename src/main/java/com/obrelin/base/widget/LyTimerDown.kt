package com.obrelin.base.widget

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.obrelin.base.baselibrary.R
import com.obrelin.base.utils.FormatUtils

/**
 * Verification-code countdown: while running, [clickView] is disabled and [textView] shows the
 * seconds left; at the end (or on cancel) the view is enabled again with the "resend" text.
 */
open class LyViewTimerDown(private val textView: TextView, private val clickView: View) {

    private var timer: CountDownTimer? = null

    fun start() {
        timer?.cancel()
        clickView.isEnabled = false
        timer = object : CountDownTimer(TOTAL_MS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = ((millisUntilFinished + 999) / 1000).toInt()
                textView.text = textView.context.getString(R.string.ds_sdk_timer_down, seconds)
            }

            override fun onFinish() {
                restore()
            }
        }.start()
    }

    fun cancel() {
        timer?.cancel()
        timer = null
        restore()
    }

    private fun restore() {
        clickView.isEnabled = true
        textView.text = FormatUtils.getRequestString()
    }

    companion object {
        const val TOTAL_MS = 60_000L
    }
}

/** Countdown on a text view that is also its own click target. */
class LyTimerDown(textView: TextView) : LyViewTimerDown(textView, textView)
