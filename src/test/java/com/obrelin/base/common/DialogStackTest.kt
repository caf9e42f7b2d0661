/*
 * Tests the dialog stack that DialogManager keeps over BaseDialog fragments on a plain activity.
 * Each shown dialog is pushed onto the stack, and finishing or dismissing one returns to the
 * dialog below. ObservableManager events reach only the dialogs still shown. TestDialog counts its
 * view setups and back presses and records each event it receives. Teardown finishes every dialog
 * and restores the activity and back-key globals, since the manager is a singleton shared across
 * tests.
 */
package com.obrelin.base.common

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import com.obrelin.base.baselibrary.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DialogStackTest {

    /**
     * A BaseDialog subclass that records its calls: each initView run, each onBack and each
     * notified event as key=info.
     */
    class TestDialog : BaseDialog() {
        val events = mutableListOf<String>()
        var views = 0
        var backs = 0
        /**
         * Reuses the library's common dialog layout so that the dialog has a view to inflate.
         */
        override fun getLayout() = R.layout.ly_common_dialog
        override fun initView(view: View) {
            views++
        }
        override fun onBack() {
            backs++
        }
        override fun notifyUpdate(eventKey: String, info: Any?) {
            events += "$eventKey=$info"
        }
    }

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        BaseConstance.activity = activity
    }

    @After
    fun tearDown() {
        DialogManager.getInstance().finishAllDialog()
        BaseConstance.activity = null
        BaseConstance.setBackKey(true)
    }

    private fun show(tag: String) = TestDialog().also {
        it.show(activity.fragmentManager, tag)
        // Running the pending transactions and idling the main looper makes sure the dialog is
        // shown and its view set up before show returns.
        activity.fragmentManager.executePendingTransactions()
        ShadowLooper.idleMainLooper()
    }

    private fun back(dialog: TestDialog) {
        // Only an ACTION_UP back event is sent.
        dialog.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun stackFollowsShowAndFinish() {
        val first = show("a")
        val second = show("b")
        val third = show("c")
        // The first dialog's view was set up once, and the later shows do not set it up again.
        assertEquals(1, first.views)
        assertSame(third, DialogManager.instance.currentDialog())
        DialogManager.getInstance().finishDialog(third)
        activity.fragmentManager.executePendingTransactions()
        assertSame(second, DialogManager.getInstance().currentDialog())
        // finishAllDialogToPopStack removes the dialogs above the bottom one and keeps first as
        // the current dialog.
        DialogManager.getInstance().finishAllDialogToPopStack()
        activity.fragmentManager.executePendingTransactions()
        assertSame(first, DialogManager.getInstance().currentDialog())
        assertFalse(second.isAdded)
        DialogManager.getInstance().finishAllDialog()
        activity.fragmentManager.executePendingTransactions()
        assertNull(DialogManager.getInstance().currentDialog())
        assertFalse(first.isAdded)
    }

    @Test
    fun observersGetEventsWhileShown() {
        val first = show("a")
        val second = show("b")
        ObservableManager.getInstance().notifyObservers("EVENT_X", null)
        // Dismissing the dialog directly, not through the manager, still pops second off the stack
        // and stops its events.
        second.dismiss()
        activity.fragmentManager.executePendingTransactions()
        ObservableManager.getInstance().notifyObservers("EVENT_Y", "u")
        assertEquals(listOf("EVENT_X=null", "EVENT_Y=u"), first.events)
        assertEquals(listOf("EVENT_X=null"), second.events)
        assertSame(first, DialogManager.getInstance().currentDialog())
    }

    @Test
    fun backKeyGoesToOnBackWhenHostAllows() {
        val dialog = show("a")
        back(dialog)
        // With the back key disallowed, the second press does not reach onBack, so the count stays
        // at 1.
        BaseConstance.setBackKey(false)
        back(dialog)
        assertEquals(1, dialog.backs)
    }
}
