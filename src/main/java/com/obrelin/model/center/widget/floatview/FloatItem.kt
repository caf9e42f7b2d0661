/*
 * Holds an entry's title and icon bitmap with getter methods and value equality. Two items are
 * equal when their titles match and their icons are equal by Bitmap.equals; hashCode combines both
 * with a 31 multiplier so equal items hash alike.
 */
package com.obrelin.model.center.widget.floatview

import android.graphics.Bitmap

/**
 * [FloatItem] contains title and icon
 */
class FloatItem(val title: String, val icon: Bitmap) {
    fun title(): String {
        return title
    }

    fun icon(): Bitmap {
        return icon
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FloatItem) return false

        if (title != other.title) return false
        if (icon != other.icon) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + icon.hashCode()
        return result
    }

    override fun toString(): String {
        return "FloatItem(title=$title, icon=$icon)"
    }
}
