/*
 * Keeps one shared ThreadPoolExecutor, created on first access to instance, and runs submitted
 * tasks on it; any exception thrown by execute is logged and the task is dropped.
 */
package com.talletra.sdk.common.net

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import com.talletra.sdk.common.util.ErrorLogger

class ThreadPoolUtils {

    val processors: Int = Runtime.getRuntime().availableProcessors()
    /**
     * Core threads are processors minus one, clamped to 2..4: 8 processors give 4 core threads and
     * a maximum of 17.
     */
    private val corePoolSize: Int = (processors - 1).coerceAtMost(4).coerceAtLeast(2)
    private val maxPoolSize: Int = processors * 2 + 1
    private val keepAliveSeconds: Int = 30
    private var executor: ThreadPoolExecutor? = null

    init {
        if (executor == null) {
            // Threads beyond the core count start only after the 128-slot queue is full, and they
            // exit after being idle for 30 seconds.
            executor = ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                keepAliveSeconds.toLong(),
                TimeUnit.SECONDS,
                LinkedBlockingDeque(128)
            )
        }
    }

    companion object {
        val instance: ThreadPoolUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ThreadPoolUtils()
        }
    }

    fun execute(runnable: Runnable?) {
        try {
            executor?.execute(runnable)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

}
