/*
 * Test base that extends LoginUiTestBase. Before each test it creates alice and logs her in
 * through LoginHelper, closes any dialogs and clears events, so tests see only their own
 * callbacks. The helpers wait for a dialog class on top of DialogManager's stack and read, type
 * into or click its views. The list helpers force a RecyclerView to lay out so its rows exist as
 * children. texts walks a view tree for visible TextView text, which tapRow matches against a
 * label.
 */
package com.obrelin.model.center

import android.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.CenterRoutes
import com.obrelin.base.common.BaseCoroutineScope
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.lyLaunch
import com.obrelin.login.business.login.LoginHelper
import com.obrelin.login.business.ui.LoginUiTestBase
import com.obrelin.login.business.ui.waitFor
import org.junit.After
import org.junit.Before

/** The SDK started against the backend stand-in with "alice" logged in, and ways to drive the screens. */
abstract class CenterTestBase : LoginUiTestBase() {
    lateinit var center: CenterRoutes

    @Before
    fun logInAlice() {
        // server and accounts are already set, because JUnit 4 runs the superclass's @Before
        // methods before this one.
        center = CenterRoutes.of(server)
        accounts.createAccount("alice", "secret1")
        login("alice", "secret1")
        waitFor("login") { "loginSuccess 200" in events }
        DialogManager.getInstance().finishAllDialog()
        // The login above added "loginSuccess 200". Clearing events lets tests assert exact lists
        // such as listOf("logout 1200").
        events.clear()
    }

    @After
    fun hideLogo() {
        DSCenterManager.getInstance().hideFloatLogo()
    }

    fun login(name: String, password: String) {
        // The launch returns at once, so callers learn the outcome by polling events or the toast.
        BaseCoroutineScope().lyLaunch { LoginHelper.loginWithPassword(true, name, password) }
    }

    fun lastCode(purpose: String, target: String): String? = accounts.lastCode(purpose, target)

    /** Waits for a dialog of [type] on top of the SDK's dialog stack and returns it. */
    fun <T : DialogFragment> top(type: Class<T>, notThis: Any? = null): T {
        // notThis is compared by identity, so a caller can wait for a new instance of a class that
        // is already on top, such as the second BindMobileDialog.
        waitFor(type.simpleName) { DialogManager.getInstance().currentDialog().let { type.isInstance(it) && it !== notThis } }
        return type.cast(DialogManager.getInstance().currentDialog())!!
    }

    fun DialogFragment.text(id: Int): String = view!!.findViewById<TextView>(id).text.toString()

    fun DialogFragment.type(id: Int, text: String) = view!!.findViewById<EditText>(id).setText(text)

    fun DialogFragment.click(id: Int) {
        // performClick returns false when no click listener ran, so check fails on a view that
        // isn't wired.
        check(view!!.findViewById<View>(id).performClick())
    }

    /** Lays the list out and taps the row whose texts contain [label]. */
    fun DialogFragment.tapRow(listId: Int, label: String) {
        // Substring match: "Bind a phone" finds the row reading "Bind a phone to protect your
        // account". The first match wins, and with no match the error lists every row's texts.
        val row = rows(listId).firstOrNull { texts(it).any { t -> t.contains(label) } }
            ?: throw AssertionError("no row '$label' in ${rows(listId).map { texts(it) }}")
        row.performClick()
    }

    fun DialogFragment.rows(listId: Int): List<View> {
        val rv = view!!.findViewById<RecyclerView>(listId)
        // The width is exactly 1080 and the height at most 4000. Only rows that fit are laid out
        // and counted in childCount.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun DialogFragment.rowTexts(listId: Int): List<String> = rows(listId).flatMap(::texts)

    /**
     * EditText and other TextView subclasses are collected too. Only each TextView's own
     * visibility is checked, and views that are neither a TextView nor a ViewGroup add nothing.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
