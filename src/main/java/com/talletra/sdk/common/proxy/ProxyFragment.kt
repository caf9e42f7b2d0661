/*
 * Attaches a headless ProxyFragment to an activity so the activity's lifecycle reaches code called
 * through reflection. install posts the work to the UI thread and adds the fragment only when
 * nothing is registered under its tag. Each callback runs super first, then looks up a method on
 * LoginCore's class by event annotation and numeric code, and invokes it on LoginCore.instance.
 * The lookup is repeated on every call.
 */
package com.talletra.sdk.common.proxy

import android.app.Activity
import android.app.Fragment
import android.os.Bundle

import com.talletra.sdk.common.event.LoginCore
import com.talletra.sdk.common.reflect.MethodInvoker
import com.talletra.sdk.common.reflect.OnCreateEvent
import com.talletra.sdk.common.reflect.OnDestroyEvent
import com.talletra.sdk.common.reflect.OnPauseEvent
import com.talletra.sdk.common.reflect.OnResumeEvent
import com.talletra.sdk.common.reflect.OnStartEvent
import com.talletra.sdk.common.reflect.OnStopEvent

// Forwards each lifecycle callback to the channel manager method registered for that event and code.
class ProxyFragment : Fragment() {
    companion object {
        private const val TAG = "com.talletra.sdk.common.proxy.ProxyFragment"

        /**
         * 安装代理 Fragment
         */
        fun install(activity: Activity?) {
            // Fragment transactions run on the UI thread; a null activity means nothing is
            // installed.
            activity?.runOnUiThread {
                addIfAbsent(activity)
            }
        }

        private fun addIfAbsent(host: Activity) {
            val fm = host.fragmentManager
            var fragment =
                fm.findFragmentByTag(TAG)
            // Any fragment already under this tag, of whatever type, blocks the add, so repeated
            // installs add at most one.
            if (fragment == null) {
                fragment = ProxyFragment()
                // Committing with state loss allowed avoids an exception if the activity has
                // already saved its state, and running pending transactions at once lets a
                // following lookup find the fragment.
                fm.beginTransaction().add(fragment, TAG)
                    .commitAllowingStateLoss()
                fm.executePendingTransactions()

            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val method = MethodInvoker.findMethod(LoginCore.instance::class.java, OnCreateEvent::class.java, 10211)
        MethodInvoker.invoke(LoginCore.instance, method)
    }

    @Deprecated("Deprecated in Java")
    override fun onDestroy() {
        super.onDestroy()
        val method = MethodInvoker.findMethod(LoginCore.instance::class.java, OnDestroyEvent::class.java, 10216)
        MethodInvoker.invoke(LoginCore.instance, method)
    }

    @Deprecated("Deprecated in Java")
    override fun onPause() {
        super.onPause()
        val method = MethodInvoker.findMethod(LoginCore.instance::class.java, OnPauseEvent::class.java, 10214)
        MethodInvoker.invoke(LoginCore.instance, method)
    }

    @Deprecated("Deprecated in Java")
    override fun onResume() {
        super.onResume()
        val method = MethodInvoker.findMethod(LoginCore.instance::class.java, OnResumeEvent::class.java, 10213)
        MethodInvoker.invoke(LoginCore.instance, method)
    }

    @Deprecated("Deprecated in Java")
    override fun onStart() {
        super.onStart()
        val method = MethodInvoker.findMethod(LoginCore.instance::class.java, OnStartEvent::class.java, 10212)
        MethodInvoker.invoke(LoginCore.instance, method)
    }

    @Deprecated("Deprecated in Java")
    override fun onStop() {
        super.onStop()
        val method = MethodInvoker.findMethod(LoginCore.instance::class.java, OnStopEvent::class.java, 10215)
        MethodInvoker.invoke(LoginCore.instance, method)
    }
}
