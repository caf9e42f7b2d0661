/*
 * Dialog base with the same lifecycle as BaseDialogFragment that also implements Observer, so
 * subclasses such as ThirdBindDialog can react to notifyUpdate events while their view exists. It applies the SDK language
 * and theme and inflates layoutId through a theme-isolated inflater. It registers with
 * DialogManager before initView and handles Back itself. Its coroutine jobs are cancelled at
 * onStop, and the scope is cancelled when the view is destroyed.
 */
package com.obrelin.model.center.ui

import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obrelin.base.common.BaseConstance
import com.obrelin.base.common.BaseCoroutineScope
import com.obrelin.base.common.DialogManager
import com.obrelin.base.common.ObservableManager
import com.obrelin.base.common.ThemeIsolation
import com.obrelin.base.design.Observer
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.model.center.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren

internal abstract class BaseObserverDialogFragment : DialogFragment(), Observer, CoroutineScope {

  private val baseCoroutineScope: BaseCoroutineScope = BaseCoroutineScope()

  override val coroutineContext: CoroutineContext
    get() = baseCoroutineScope.coroutineContext

  abstract fun layoutId(): Int

  abstract fun initView(view: View)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (BaseConstance.isSetLanguage) {
      LanguageUtils.setSDKLanguage(
          BaseConstance.activity, BaseConstance.currentLanguage
      )
    }
    setStyle(STYLE_NORMAL, R.style.LY_SDK_Dialog_Theme)
    // Cancelable is off, so only the key listener below and explicit dismiss calls close the
    // dialog.
    isCancelable = false
  }

  override fun onCreateView(
      inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    val wrapInflater = ThemeIsolation.wrapInflater(inflater)
    return wrapInflater?.inflate(layoutId(), container, false)
  }

  override fun onViewCreated(
      view: View?, savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    // Registration comes before initView, so subclass code and events see this dialog as the
    // current one.
    DialogManager.getInstance().addDialog(this)
    ObservableManager.getInstance().addObserver(this)
    val dialog: Dialog? = dialog
    dialog?.setCanceledOnTouchOutside(false)
    dialog?.setOnKeyListener { _: DialogInterface?, keyCode: Int, event: KeyEvent ->
      if (KeyEvent.KEYCODE_BACK == keyCode) {
        // Acts once per press, on key-up with repeatCount 0. The listener returns false so the
        // event is not consumed.
        if (event.repeatCount == 0 && event.action == KeyEvent.ACTION_UP) {
          dismiss()
        }
      }
      false
    }
    if (view != null) {
      // With a null view, initView is never called.
      initView(view)
    }
  }

  override fun onStop() {
    super.onStop()
    // Cancels only child jobs, so the scope can launch again if the dialog restarts.
    coroutineContext.cancelChildren()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    DialogManager.getInstance().finishDialog(this)
    ObservableManager.getInstance().removeObserver(this)
    // Ends the scope entirely, after removing the dialog from DialogManager.
    cancel()
  }

}
