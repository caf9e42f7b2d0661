/*
 * Marks the core's lifecycle methods with the request code ProxyFragment looks them up by.
 */
package com.talletra.sdk.common.reflect

/**
 * Runtime retention lets MethodInvoker.findMethod read each mark by reflection. It calls the
 * annotation's requestCode member and compares the result with the wanted Int. Renaming that
 * member makes getMethod throw, and changing its type means no method ever matches.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class OnCreateEvent(val requestCode: Int)

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class OnStartEvent(val requestCode: Int)

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class OnResumeEvent(val requestCode: Int)

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class OnPauseEvent(val requestCode: Int)

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class OnStopEvent(val requestCode: Int)

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class OnDestroyEvent(val requestCode: Int)
