package com.obrelin.base.common

import android.app.DialogFragment

/** Stack of the open SDK dialogs, newest on top. */
class DialogManager private constructor() {

    private val dialogs = ArrayList<DialogFragment>()

    fun addDialog(dialog: DialogFragment) {
        synchronized(dialogs) {
            dialogs.remove(dialog)
            dialogs.add(dialog)
        }
    }

    /** Removes [dialog] from the stack and dismisses it if still shown. */
    fun finishDialog(dialog: DialogFragment) {
        synchronized(dialogs) { dialogs.remove(dialog) }
        dismiss(dialog)
    }

    fun currentDialog(): DialogFragment? = synchronized(dialogs) { dialogs.lastOrNull() }

    fun finishAllDialog() {
        val all = synchronized(dialogs) { ArrayList(dialogs).also { dialogs.clear() } }
        all.asReversed().forEach { dismiss(it) }
    }

    /** Closes every dialog above the first (root) one. */
    fun finishAllDialogToPopStack() {
        val above = synchronized(dialogs) {
            if (dialogs.size <= 1) return
            ArrayList(dialogs.subList(1, dialogs.size)).also { dialogs.retainAll(listOf(dialogs[0])) }
        }
        above.asReversed().forEach { dismiss(it) }
    }

    private fun dismiss(dialog: DialogFragment) {
        if (dialog.isAdded && !dialog.isRemoving) runCatching { dialog.dismissAllowingStateLoss() }
    }

    companion object {
        @JvmField
        val instance = DialogManager()

        @JvmStatic
        fun getInstance(): DialogManager = instance
    }
}
