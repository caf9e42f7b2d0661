/*
 * Coroutine scope of SDK screens and tasks: a SupervisorJob on the main dispatcher, so one failing
 * child leaves the scope and its siblings running. lyLaunch logs a failure instead of crashing.
 */
package com.obrelin.base.common

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class BaseCoroutineScope : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main
}

private val lyExceptionHandler = CoroutineExceptionHandler { _, e ->
    Log.e("LYSDK", "coroutine failed", e)
}

/** Launches [block] in this scope; an exception it throws is logged. */
fun CoroutineScope.lyLaunch(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit,
): Job = launch(context + lyExceptionHandler, block = block)

/** Runs [block] on the main dispatcher after [timeMillis]; cancelled with the scope. */
fun CoroutineScope.lyDelay(timeMillis: Long, block: suspend CoroutineScope.() -> Unit): Job =
    lyLaunch(Dispatchers.Main) {
        delay(timeMillis)
        block()
    }
