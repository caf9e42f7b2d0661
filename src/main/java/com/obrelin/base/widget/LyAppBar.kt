/*
 * Title bar of the SDK screens: back control, title, close control. Icons come from the SDK
 * theme's ds_sdk_back / ds_sdk_close; text colour from ds_sdk_show_text_color.
 */
package com.obrelin.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.obrelin.base.baselibrary.R
import com.obrelin.base.utils.FormatUtils

/**
 * Subclasses choose the layout through this protected constructor. Any layout passed in must
 * contain the back, close and title ids, or the findViewById lookups below fail.
 */
open class LyAppBar protected constructor(context: Context, attrs: AttributeSet?, layoutRes: Int) :
    RelativeLayout(context, attrs) {

    constructor(context: Context) : this(context, null)

    /**
     * Public constructors fall through to the default ly_app_bar layout.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.layout.ly_app_bar)

    private val backView: ImageView
    private val closeView: ImageView
    private val titleView: TextView

    init {
        // Attaching to this RelativeLayout makes the inflated children its own, so the ids can be
        // looked up right after.
        LayoutInflater.from(context).inflate(layoutRes, this, true)
        backView = findViewById(R.id.ly_app_bar_back)
        closeView = findViewById(R.id.ly_app_bar_close)
        titleView = findViewById(R.id.ly_app_bar_title)
        // When getAttrId gives 0, the icon from the layout is kept.
        FormatUtils.getAttrId(context, R.attr.ds_sdk_back).takeIf { it != 0 }?.let { backView.setImageResource(it) }
        FormatUtils.getAttrId(context, R.attr.ds_sdk_close).takeIf { it != 0 }?.let { closeView.setImageResource(it) }
        // The attribute is used as a colour resource id and resolved through getColor.
        FormatUtils.getAttrId(context, R.attr.ds_sdk_show_text_color).takeIf { it != 0 }
            ?.let { titleView.setTextColor(context.getColor(it)) }
    }

    /**
     * The title property and setTitle both write the same TextView, so the last writer wins.
     */
    var title: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setBackClick(listener: (View) -> Unit) {
        backView.setOnClickListener(listener)
    }

    fun setCloseClick(listener: (View) -> Unit) {
        closeView.setOnClickListener(listener)
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    fun setBackVisible(visibility: Int) {
        backView.visibility = visibility
    }

    fun setCloseVisible(visibility: Int) {
        closeView.visibility = visibility
    }
}
