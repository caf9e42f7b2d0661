/*
 * Drops repeated calls that arrive within an interval, keyed by a string in one shared concurrent
 * map of last run times. execute derives the key from the block's class and delegates to
 * executeWithKey. That method compares the current wall-clock time with the stored time. It either
 * records the new time and runs the block, or returns null without running it. clear and clearAll
 * delete records, so the next call under that key runs at once.
 */
package com.obrelin.base.utils

import java.util.concurrent.ConcurrentHashMap

/**
 * 方法防抖动工具类，防止短时间内多次点击或调用
 *
 * 使用方式：
 * ```
 * // 使用方法地址作为key（自动）
 * ThrottleUtil.execute {
 *     // 你的业务逻辑
 *     doSomething()
 * }
 *
 * // 自定义间隔时间（毫秒）
 * ThrottleUtil.execute({
 *     doSomething()
 * }, 3000)
 *
 * // 使用自定义key（适用于需要区分不同调用场景的情况）
 * ThrottleUtil.executeWithKey(
 *     methodKey = "clickButton",
 *     intervalMillis = 1000,
 *     block = {
 *         doSomething()
 *     }
 * )
 * ```
 */
object ThrottleUtil {

    // 存储每个方法的最后执行时间（仅依赖方法本身，与参数无关）
    private val methodLastExecuted = ConcurrentHashMap<String, Long>()

    // 默认防抖动间隔（毫秒）
    private const val DEFAULT_INTERVAL = 1000L // 1秒

    /**
     * 执行带防抖动的方法
     *
     * @param block 要执行的业务逻辑（只在防抖动检查通过后才执行）
     * @param intervalMillis 防抖动间隔时间（毫秒），默认1000
     * @return 如果被防抖动阻止则返回null，否则返回方法执行结果
     */
    @JvmOverloads
    fun <T> execute(
        block: () -> T?,
        intervalMillis: Long = DEFAULT_INTERVAL
    ): T? {
        // 方式1：使用block的类名作为key（每个调用点一个类，可区分不同方法）
        val methodKey = generateMethodKey(block)
        return executeWithKey(methodKey, intervalMillis, block)
    }

    /**
     * 使用自定义key执行带防抖动的方法
     *
     * @param methodKey 方法标识符（用于区分不同方法，防抖动只基于methodKey）
     * @param intervalMillis 防抖动间隔时间（毫秒）
     * @param block 要执行的业务逻辑（只在防抖动检查通过后才执行）
     * @return 如果被防抖动阻止则返回null，否则返回方法执行结果
     */
    fun <T> executeWithKey(
        methodKey: String,
        intervalMillis: Long = DEFAULT_INTERVAL,
        block: () -> T?
    ): T? {
        val currentTime = System.currentTimeMillis()
        // An unseen key counts as last run at 0, so its first call passes for any ordinary
        // interval.
        val lastExecuteTime = methodLastExecuted[methodKey] ?: 0L

        // 检查距离上一次执行是否超过间隔时间
        val shouldExecute = (currentTime - lastExecuteTime) >= intervalMillis

        // Example with 1000 ms: with the last run at 5000, a call at 5800 gives 800 and returns
        // null without updating the time; a call at 6000 gives 1000 and runs. The time is stored
        // before the block runs, so a block that throws still starts a new interval. A block that
        // returns null looks the same to callers as a suppressed call.
        if (shouldExecute) {
            // 更新最后执行时间（仅依赖方法本身）
            methodLastExecuted[methodKey] = currentTime
            // 执行业务逻辑
            return block()
        } else {
            // 如果方法在间隔时间内被重复调用，直接返回null，不执行业务逻辑
            return null
        }
    }

    /**
     * 生成方法唯一标识
     * 使用传入的block lambda的类名作为key
     * 每个调用点的lambda有自己的类，因此不同方法的block有不同的类名
     */
    private fun generateMethodKey(block: () -> Any?): String {
        // block的类基于调用点位置，捕获变量时每次调用虽是新对象，类仍相同
        // 同一方法的不同调用（在不同间隔期内）使用相同的key，可以正确防抖动
        return block.javaClass.name
    }

    /**
     * 清除指定方法的执行记录
     *
     * @param methodKey 方法标识符
     * @return 被清除的最后执行时间，不存在时为null
     */
    fun clear(methodKey: String): Long? {
        return methodLastExecuted.remove(methodKey)
    }

    /**
     * 清除所有防抖动记录（慎用）
     */
    fun clearAll() {
        methodLastExecuted.clear()
    }
}
