/*
 * A channel type: its name and the class name of the middleware built for it.
 */
package com.talletra.sdk.common.extension

interface EnumInterface {
    fun channelName(): String

    /** Fully qualified name of the CoreBusinessMiddleware class, built by reflection. */
    fun getPath(): String
}
