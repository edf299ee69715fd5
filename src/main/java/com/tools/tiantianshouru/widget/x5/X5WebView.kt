/*
 * A web view from the imported SDK that turns on JavaScript and DOM storage as soon as it is
 * created.
 */
package com.tools.tiantianshouru.widget.x5

import android.annotation.SuppressLint
import android.content.Context
import com.tencent.smtt.sdk.WebView

@SuppressLint("SetJavaScriptEnabled")
class X5WebView(context: Context) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
