/*
 * Lazily created singleton that builds a channel implementation by reflection from an
 * EnumInterface's path and registers it with ObjectManager, at most once per element type.
 */
package com.talletra.sdk.common.build

import com.talletra.sdk.common.extension.CoreBusinessMiddleware
import com.talletra.sdk.common.extension.EnumInterface

class BuilderEntity {


    companion object {

        private val lazyInstance : Lazy<BuilderEntity> = lazy { BuilderEntity() }

        fun instance() =  lazyInstance.value
    }

    fun addElement(elementType:EnumInterface){
       try {

           // An already registered type returns early, so repeated calls never create a second
           // instance.
           if (null!=ObjectManager.instance.getMiddleware(elementType)) return
           val clazz = Thread.currentThread().contextClassLoader?.loadClass(elementType.getPath())
           // A null context class loader or a failed load leaves this null; a missing class, an
           // absent public no-arg constructor or any other exception is caught and only printed,
           // and an instance that is not a CoreBusinessMiddleware is dropped.
           val instance = clazz?.newInstance()
           if (instance is CoreBusinessMiddleware) {
               ObjectManager.instance.addElement(elementType, instance)
           }
       }catch (e:Exception){
           e.printStackTrace()
       }

    }

}
