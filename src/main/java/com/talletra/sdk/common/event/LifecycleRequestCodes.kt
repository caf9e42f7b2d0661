/*
 * LoginCore's names for the lifecycle annotations ProxyFragment looks up (one set).
 */
package com.talletra.sdk.common.event

import com.talletra.sdk.common.reflect.OnDestroyEvent
import com.talletra.sdk.common.reflect.OnPauseEvent
import com.talletra.sdk.common.reflect.OnResumeEvent
import com.talletra.sdk.common.reflect.OnStopEvent

typealias ResumeRequestCode = OnResumeEvent
typealias PauseRequestCode = OnPauseEvent
typealias StopRequestCode = OnStopEvent
typealias DestroyRequestCode = OnDestroyEvent
