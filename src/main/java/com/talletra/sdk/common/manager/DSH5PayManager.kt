/*
 * Shows a full-screen dialog with a WebView that loads the page given in the "url" argument, and
 * turns its outcome into pay callbacks on LoginCore.instance. Views are bound in onViewCreated,
 * the window is sized and the back key hooked in onStart, and teardown is split across onDestroyView
 * and onDetach. Links to the page's "//pay" result link are read as results and give paySuccess or
 * payFail. The back key or the back image gives payCancel.
 */
package com.talletra.sdk.common.manager

import android.app.DialogFragment
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout

import com.talletra.sdk.common.R
import com.talletra.sdk.common.event.LoginCore
import com.talletra.sdk.common.widget.LoadingDialogHelper

class DSH5PayManager : DialogFragment(), DialogInterface.OnKeyListener {

    private var webView: WebView? = null
    private var parentLayout: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set in onCreate because a dialog style only takes effect if it is applied before
        // the dialog is built.
        setStyle(STYLE_NORMAL, R.style.full_web_view_dialog)

    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // A null inflater gives a null view, so onViewCreated binds nothing and no page loads.
        return inflater?.inflate(R.layout.dialog_web_full_screen, container)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is only unhooked from its parent here; onDetach clears and destroys it
        // afterwards.
        parentLayout?.removeView(webView)
    }

    override fun onDetach() {
        // The parent's views are cleared before the WebView is destroyed, and both references are
        // dropped so the detached views are not kept alive.
        parentLayout?.removeAllViews()
        webView?.run {
            clearHistory()
            clearCache(true)
            clearFormData()
            clearAnimation()
            tag = null
            removeAllViews()
            destroy()
        }
        webView = null
        parentLayout = null
        super.onDetach()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key is consumed: its release steps the page history back and also reports a
        // cancelled payment, but the dialog stays open.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (event?.action == KeyEvent.ACTION_UP) {
                    webView?.goBack()
                    LoginCore.instance.callback?.payCancel()
                }
                true
            }
            else -> false
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so it is stretched to fill the screen with a
        // transparent background here, and its keys come to onKey.
        dialog?.setOnKeyListener(this)
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onStop() {
        super.onStop()
        webView?.stopLoading()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentLayout = view?.findViewById(R.id.lyWebParentRL)
        webView = view?.findViewById(R.id.web_sdk_agreement)
        view?.findViewById<ImageView>(R.id.iv_sdk_web_back)?.run {
            setOnClickListener {
                // Tapping the back image reports a cancelled payment before closing the dialog.
                LoginCore.instance.callback?.payCancel()
                dismiss()
            }
        }

        arguments?.run {
            // A missing "url" argument falls back to the default value, which is still passed to
            // loadPage.
            getString("url", "")?.let {
                webView?.let {webView ->
                    loadPage(it, webView)
                }
            }
        }
    }

    private fun loadPage(webUrl: String, webView: WebView) {
        // This client shows the shared loading dialog while each page loads and intercepts result
        // links.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                LoadingDialogHelper.stopProgressDialog()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LoadingDialogHelper.startProgressDialog(activity)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The page's result link "//pay?…" arrives resolved against the page, as
                // https://pay?…; it is taken as the payment result and is not loaded. Every other
                // link gets the default handling.
                if (url != null && Uri.parse(url).host == "pay") {
                    handleResultUrl(url)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        // The page loads at 100% scale with JavaScript on, and overview mode fits the wide
        // viewport to the screen.
        webView.setInitialScale(100)
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.loadUrl(webUrl)
    }

    private fun handleResultUrl(url: String?) {
        // Only result=success counts as success; any other value, or none, reports a failure. For
        // example, //pay?result=fail&code=7&msg=x gives payFail(7, "x"), and a non-numeric code
        // becomes null.
        val uri = Uri.parse(url)
        val result = uri.getQueryParameter("result")
        if (result == "success") {
            LoginCore.instance.callback?.paySuccess("")
        } else {
            LoginCore.instance.callback?.payFail(
                uri.getQueryParameter("code")?.toIntOrNull(),
                uri.getQueryParameter("msg")
            )
        }
    }
}
