/*
 * The steps a LoginApi flow call leads to, run one after another.
 */
package com.obrelin.login.business.login

/** One step of a login flow. */
fun interface Action {
    suspend fun run()
}

/** A flow call's steps; [data] is the same list for callers that read it nested. */
class ActionList(val actions: List<Action>?) {
    val data: ActionList get() = this
}

object ActionManager {
    suspend fun chainActions(actions: List<Action>) {
        for (action in actions) action.run()
    }
}
