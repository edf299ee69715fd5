/*
 * Handles file inputs from the X5 web view. It keeps the page's callback on the activity and asks
 * for camera permission, plus storage permissions below Android Q. If the permissions are granted,
 * the activity's file chooser opens; otherwise the page gets null through sendFilePaths. Returning
 * true tells the web view that the request has been handled.
 */
package com.tools.tiantianshouru.ui.activity

import android.Manifest
import android.net.Uri
import android.os.Build
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tools.tiantianshouru.R
import app.helper.PermissionsHelper

/**
 * X5 WebChromeClient
 */
class FileChooserChromeClient(private val activity: WebViewActivity) : WebChromeClient() {
    override fun onShowFileChooser(
        webView: com.tencent.smtt.sdk.WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // This is stored before the permission prompt so the activity can answer the page later,
        // after a pick or a refusal.
        activity.filePathCallback = filePathCallback
        PermissionsHelper.requestPermissionsCallback(
            activity,
            activity.getString(R.string.storage_permissions_text)
                    + "\n" + activity.getString(R.string.camera_permissions_text),
            activity.getString(R.string.ban_Permissions_text),
            // From Android Q the picker needs no storage permission, and Android 13 never grants it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(Manifest.permission.CAMERA) else arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ),
            fun() {
                activity.openFileChooser()
            },
            fun(_: List<String>) {
                // A refusal still answers the page, with null, so the stored callback is not left
                // waiting.
                activity.sendFilePaths(null)
            },
            fun(_: List<String>, _: List<String>) {
                activity.sendFilePaths(null)
            }
        )
        return true
    }
}
