/*
 * Web screen. initData builds an X5WebView in code, adds it to web_container, attaches JsBridge
 * under WebViewJavascriptInterface.JS_NAME and FileChooserChromeClient, then loads EXTRA_URL. The
 * request hooks are empty, so the base loading flow does nothing here. A file request holds
 * filePathCallback until openFileChooser's result reaches onActivityResult and sendFilePaths. A
 * REQUEST_LOGIN result of RESULT_OK reloads the page.
 */
package com.tools.tiantianshouru.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.TextView
import com.tencent.smtt.sdk.ValueCallback
import com.tools.tiantianshouru.R
import com.tools.tiantianshouru.http.HttpHelper
import com.tools.tiantianshouru.widget.x5.WebViewJavascriptInterface
import com.tools.tiantianshouru.widget.x5.X5WebView

/**
 * Shows a web page in X5WebView, with JsBridge for the page and FileChooserChromeClient for its
 * file inputs; with a title it shows the toolbar too.
 */
class WebViewActivity : BaseActivity<Unit>() {

    /**
     * The pending file request's callback. Null means nothing is waiting, and a result that
     * arrives then is dropped.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set only in initData, which is why onDestroy checks isInitialized before use.
     */
    lateinit var webView: X5WebView

    /**
     * A toolbar appears only when EXTRA_TITLE was given. startWithTitle gives one; start does not.
     */
    override fun toolBarLayoutResID(): Int? =
        if (intent.getStringExtra(EXTRA_TITLE) == null) null else R.layout.toolbar_layout

    override fun childLayoutResID(): Int? = R.layout.activity_web_view

    override fun useLoadingLayout(): Boolean = false

    override fun initData() {
        // tv_title exists only when the toolbar was inflated, hence the safe call.
        findViewById<TextView>(R.id.tv_title)?.text = intent.getStringExtra(EXTRA_TITLE)
        webView = X5WebView(this)
        webView.addJavascriptInterface(JsBridge(webView, this), WebViewJavascriptInterface.JS_NAME)
        webView.webChromeClient = FileChooserChromeClient(this)
        findViewById<FrameLayout>(R.id.web_container)?.addView(webView)
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    override fun requestData() {
    }

    override fun sendRequest(tag: String, success: (data: Unit?) -> Unit, error: () -> Unit) {
    }

    override fun setData(data: Unit) {
    }

    /**
     * The file chooser's granted path: opens the system's file picker.
     */
    fun openFileChooser() {
        // Any MIME type is allowed. Only a single result Uri is read back in onActivityResult.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")
        startActivityForResult(intent, REQUEST_FILE)
    }

    fun sendFilePaths(uris: Array<Uri>?) {
        filePathCallback?.onReceiveValue(uris)
        // Cleared after delivery, so the same callback is never answered twice.
        filePathCallback = null
    }

    fun finishPage() {
        // runOnUiThread lets this be called from any thread.
        runOnUiThread { finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A cancelled pick or one without data gives null. The null is still delivered, which
            // also clears the callback.
            REQUEST_FILE -> sendFilePaths(data?.data?.takeIf { resultCode == RESULT_OK }?.let { arrayOf(it) })
            REQUEST_LOGIN -> if (resultCode == RESULT_OK) webView.reload()
        }
    }

    /**
     * Steps back through the page history before leaving the screen.
     */
    override fun onBackPressedSupport() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        if (this::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
        const val REQUEST_FILE = 1001
        const val REQUEST_LOGIN = 1000

        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url))
        }

        fun startWithTitle(context: Context, url: String, title: String) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title)
            )
        }

        fun reportLogout(activity: Activity, token: String?) {
            // Tagged with activity.toString() rather than getRequestTag, so BaseActivity.onDestroy
            // does not cancel this logout post.
            HttpHelper.post("logout", AuthRequestCallback(token ?: ""), activity.toString(), HttpHelper.getDeviceParams())
        }
    }
}
