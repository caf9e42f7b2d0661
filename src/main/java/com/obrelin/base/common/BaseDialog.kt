/*
 * Base of the SDK's login dialogs (platform DialogFragment). onCreate applies the SDK language and
 * dialog style; onCreateView inflates getLayout() through the SDK theme and calls initView. While
 * its view exists the dialog sits on the DialogManager stack and receives ObservableManager
 * events. The Back key goes to onBack() when the host allows it. The coroutine scope ends with the
 * fragment.
 */
package com.obrelin.base.common

import android.app.DialogFragment
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obrelin.base.baselibrary.R
import com.obrelin.base.design.Observer
import com.obrelin.base.utils.LanguageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

abstract class BaseDialog : DialogFragment(), CoroutineScope, Observer {

    private val scope = BaseCoroutineScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    abstract fun getLayout(): Int

    abstract fun initView(view: View)

    /** Back key pressed while this dialog is shown. */
    open fun onBack() {
    }

    override fun notifyUpdate(eventKey: String, info: Any?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (BaseConstance.isSetLanguage) {
            LanguageUtils.setSDKLanguage(BaseConstance.activity, BaseConstance.currentLanguage)
        }
        setStyle(STYLE_NORMAL, R.style.LY_SDK_Dialog_Theme)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = ThemeIsolation.wrapInflater(inflater)?.inflate(getLayout(), container, false)
        view?.let { initView(it) }
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogManager.getInstance().addDialog(this)
        ObservableManager.getInstance().addObserver(this)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_BACK || !BaseConstance.isBackKey()) return@setOnKeyListener false
            if (event.action == KeyEvent.ACTION_UP && event.repeatCount == 0) onBack()
            true
        }
    }

    override fun onDestroyView() {
        ObservableManager.getInstance().removeObserver(this)
        DialogManager.getInstance().finishDialog(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }
}
