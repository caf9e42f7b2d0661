/*
 * The host activity's lifecycle as the channel core and its middlewares receive it.
 */
package com.talletra.sdk.common.business

import android.content.Intent
import android.os.Bundle

interface LifeCoreBusiness {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onCreate(savedInstanceState: Bundle?)
    fun onStart()
    fun onRestart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
    fun onNewIntent(intent: Intent?)
}
