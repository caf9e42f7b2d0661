/*
 * Supplies the single EnumInterface entry whose channel name is "cipaishe" and whose path is
 * LaiGuChannelImpl's class name.
 */
package com.talletra.laigu

import com.talletra.sdk.common.extension.EnumInterface

enum class LaiGuChannelType: EnumInterface {

    LAIGU;

    override fun channelName(): String {
        return "cipaishe"
    }

    /**
     * BuilderEntity.addElement loads this fully qualified name through the thread's context class
     * loader.
     */
    override fun getPath(): String {
        return LaiGuChannelImpl::class.java.name
    }
}
