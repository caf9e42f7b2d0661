/*
 * Finds a no-arg method by its lifecycle annotation and request code, and calls it.
 */
package com.talletra.sdk.common.reflect

import android.util.Log
import java.lang.reflect.Method

object MethodInvoker {

    fun findMethod(clazz: Class<*>, annotation: Class<out Annotation>, requestCode: Int): Method? {
        // Searches only public methods, inherited ones included. If several carry the same mark
        // and code, which one comes first is unspecified.
        return clazz.methods.firstOrNull { method ->
            val mark = method.getAnnotation(annotation) ?: return@firstOrNull false
            annotation.getMethod("requestCode").invoke(mark) == requestCode
        }
    }

    fun invoke(target: Any, method: Method?): Any? {
        if (method == null) return null
        // Exceptions from the call are logged and turned into null, as is a null method, so a null
        // result looks the same as a call that returned nothing.
        return try {
            method.invoke(target)
        } catch (e: Exception) {
            Log.e("CHANNEL_TAG", "invoke ${method.name} failed", e)
            null
        }
    }
}
