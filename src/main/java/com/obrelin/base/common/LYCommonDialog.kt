/*
 * Two-button confirm dialog: the content text, a left (cancel) button that only closes it and a
 * right (confirm) button that runs the listener given to addRightListener, then closes it.
 */
package com.obrelin.base.common

import android.app.Activity
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obrelin.base.baselibrary.R

class LYCommonDialog : DialogFragment() {

    /**
     * The listener lives in a field, not in arguments. A fragment the system recreates keeps its
     * texts, but its right button only closes.
     */
    private var rightListener: View.OnClickListener? = null

    /**
     * Returns this so it can chain after showDialog. The field is read at tap time, so setting it
     * after show still takes effect.
     */
    fun addRightListener(listener: View.OnClickListener): LYCommonDialog {
        rightListener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.LY_SDK_Dialog_Theme)
        // Not cancelable: Back and outside taps do not close it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // wrapInflater returns null only for a null inflater, which onCreateView does not receive.
        val view = ThemeIsolation.wrapInflater(inflater)!!.inflate(R.layout.ly_common_dialog, container, false)
        val args = arguments
        // Without arguments every text is set to null and shows empty.
        view.findViewById<TextView>(R.id.ly_common_dialog_content).text = args?.getString(KEY_CONTENT)
        view.findViewById<TextView>(R.id.ly_common_dialog_left).apply {
            text = args?.getString(KEY_LEFT)
            setOnClickListener { dismissAllowingStateLoss() }
        }
        view.findViewById<TextView>(R.id.ly_common_dialog_right).apply {
            text = args?.getString(KEY_RIGHT)
            setOnClickListener {
                // The listener runs before dismissal, while the dialog is still attached.
                rightListener?.onClick(it)
                dismissAllowingStateLoss()
            }
        }
        return view
    }

    companion object {
        private const val KEY_CONTENT = "content"
        private const val KEY_LEFT = "left"
        private const val KEY_RIGHT = "right"

        /** Shows the dialog over [activity] at once (nothing is shown without an activity). */
        @JvmStatic
        fun showDialog(activity: Activity?, content: String, leftText: String, rightText: String): LYCommonDialog {
            val dialog = LYCommonDialog()
            dialog.arguments = Bundle().apply {
                putString(KEY_CONTENT, content)
                putString(KEY_LEFT, leftText)
                putString(KEY_RIGHT, rightText)
            }
            // With a null or finishing activity nothing is shown, but the unattached dialog is
            // still returned.
            if (activity != null && !activity.isFinishing) {
                dialog.show(activity.fragmentManager, "LYCommonDialog")
            }
            return dialog
        }
    }
}
