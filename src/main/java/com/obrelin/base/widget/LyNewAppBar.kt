package com.obrelin.base.widget

import android.content.Context
import android.util.AttributeSet
import com.obrelin.base.baselibrary.R

/** Title bar variant with the title beside the back control. */
class LyNewAppBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LyAppBar(context, attrs, R.layout.ly_new_app_bar)
