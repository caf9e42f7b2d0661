/*
 * Registry of the middleware built for each channel type (one per type).
 */
package com.talletra.sdk.common.build

import com.talletra.sdk.common.extension.CoreBusinessMiddleware
import com.talletra.sdk.common.extension.EnumInterface
import java.util.concurrent.ConcurrentHashMap

class ObjectManager private constructor() {

    companion object {
        /**
         * Built once, on first access, under a lock.
         */
        val instance: ObjectManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ObjectManager() }
    }

    /**
     * Keyed by channel type, so the type's equals and hashCode decide which entry matches; a
     * ConcurrentHashMap also rejects null keys and values.
     */
    val middlewareMap: MutableMap<EnumInterface, CoreBusinessMiddleware> = ConcurrentHashMap()

    /**
     * Null when nothing was registered for the type; the order handler then reports 18304.
     */
    fun getMiddleware(type: EnumInterface): CoreBusinessMiddleware? = middlewareMap[type]

    /**
     * A second registration for the same type replaces the first.
     */
    fun addElement(type: EnumInterface, middleware: CoreBusinessMiddleware) {
        middlewareMap[type] = middleware
    }
}
