/*
 * Base for the SDK's full-screen dialogs. Subclasses give a layout id and an initView hook.
 * onCreate applies the SDK language and theme, and onCreateView inflates through a theme-isolated
 * inflater. onViewCreated registers the dialog with DialogManager and installs back handling
 * before calling initView. The fragment is also a coroutine scope: its jobs are cancelled at
 * onStop, and the scope itself ends when the view is destroyed.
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
import com.obrelin.base.common.ThemeIsolation
import com.obrelin.base.utils.LanguageUtils
import com.obrelin.model.center.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren

abstract class BaseDialogFragment : DialogFragment(), CoroutineScope {

  /**
   * Each instance owns its own scope.
   */
  private val baseCoroutineScope: BaseCoroutineScope = BaseCoroutineScope()

  override val coroutineContext: CoroutineContext
    get() = baseCoroutineScope.coroutineContext

  abstract fun layoutId(): Int

  abstract fun initView(view: View)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Runs in onCreate, before onCreateView inflates the layout.
    if (BaseConstance.isSetLanguage) {
      LanguageUtils.setSDKLanguage(
          BaseConstance.activity, BaseConstance.currentLanguage
      )
    }
    setStyle(STYLE_NORMAL, R.style.LY_SDK_Dialog_Theme)
    // Turning off cancelable stops the default back and outside-touch dismissal; the key listener
    // below handles Back instead.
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
    DialogManager.getInstance().addDialog(this)
    val dialog: Dialog? = dialog
    dialog?.setCanceledOnTouchOutside(false)
    // Dismisses only on the first key-up, ignoring key-down and auto-repeat. Returning false
    // leaves the event unconsumed.
    dialog?.setOnKeyListener { _: DialogInterface?, keyCode: Int, event: KeyEvent ->
      if (KeyEvent.KEYCODE_BACK == keyCode) {
        if (event.repeatCount == 0 && event.action == KeyEvent.ACTION_UP) {
          dismiss()
        }
      }
      false
    }
    if (view != null) {
      initView(view)
    }
  }

  override fun onStop() {
    super.onStop()
    // cancelChildren leaves the scope usable, so work can be launched again after a restart.
    coroutineContext.cancelChildren()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    DialogManager.getInstance().finishDialog(this)
    // Cancels the whole scope for good, after unregistering from DialogManager.
    cancel()
  }

}
