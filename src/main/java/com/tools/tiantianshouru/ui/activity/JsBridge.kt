/*
 * Exposes methods to the JavaScript of the page in the X5 web view. These report device and app
 * facts, read and set the UserSession state, act on contact requests, and move to the login
 * screen. The page can call only the methods annotated with @JavascriptInterface. These calls
 * arrive off the main thread, so login moves the screen start onto the UI thread. The login result
 * comes back to the activity under REQUEST_LOGIN.
 */
package com.tools.tiantianshouru.ui.activity

import android.os.Build
import android.webkit.JavascriptInterface
import com.tools.tiantianshouru.App
import app.helper.AppConfig
import app.helper.DeviceIdHelper
import app.helper.IntentHelper
import com.tools.tiantianshouru.utils.UserSession
import com.tools.tiantianshouru.widget.x5.WebViewJavascriptInterface
import com.tools.tiantianshouru.widget.x5.X5WebView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils

/**
 * JS注入
 */
class JsBridge(private val view: X5WebView, private val activity: WebViewActivity) : WebViewJavascriptInterface {

    @JavascriptInterface
    override fun onBack() {
        activity.finishPage()
    }

    @JavascriptInterface
    override fun onCopy(type: String, account: String) {
        // Unknown types do nothing. For weixin the account is ignored and WeChat is simply opened;
        // for qq the account is passed along; for phone it is copied to the clipboard.
        when (type) {
            "weixin" -> {
                IntentHelper.openWeChat(view.context)
            }
            "qq" -> {
                IntentHelper.openQq(view.context, account)
            }
            "phone" -> {
                IntentHelper.copyToClipboard(account)
            }
        }
    }

    @JavascriptInterface
    override fun getOS(): String {
        return "android"
    }

    @JavascriptInterface
    override fun getModel(): String? {
        return Build.MODEL
    }

    @JavascriptInterface
    override fun getVersionRelease(): String? {
        return Build.VERSION.RELEASE
    }

    @JavascriptInterface
    override fun getVersionSdkInt(): Int {
        return Build.VERSION.SDK_INT
    }

    @JavascriptInterface
    override fun isLogin(): Boolean {
        return UserSession.isLogin
    }

    @JavascriptInterface
    override fun getToken(): String? {
        return UserSession.token
    }

    @JavascriptInterface
    override fun setToken(token: String) {
        // This replaces the shared session token, which getToken and logout then read.
        UserSession.token = token
    }

    @JavascriptInterface
    override fun getChannel(): Int {
        return DeviceIdHelper.getChannelId()
    }

    override fun downloadPicture(url: String) {
        TODO("Not yet implemented")
    }

    override fun onChat() {
        TODO("Not yet implemented")
    }

    @JavascriptInterface
    override fun getVersionName(): String? {
        return AppUtils.getAppVersionName()
    }

    @JavascriptInterface
    override fun getVersionCode(): Int {
        return AppUtils.getAppVersionCode()
    }

    @JavascriptInterface
    override fun getUserId(): Int {
        return UserSession.userId
    }

    @JavascriptInterface
    override fun getAndroidID(): String? {
        // 获取AndroidID (android_id)
        return DeviceUtils.getAndroidID()
    }

    @JavascriptInterface
    override fun getImei(slotIndex: Int): String? {
        // 获取IMEI
        return DeviceIdHelper.getImei(App.instance, slotIndex)
    }

    override fun action(mailbox: String, event_type: String, teacher_id: Int, merchant: Int) {
        TODO("Not yet implemented")
    }

    @JavascriptInterface
    override fun onCopyContacts(type: String, code: String, id: String, click_event: String, merchant: String) {
        // This uses the same dispatch as onCopy, with code as the account; id, click_event and
        // merchant are not used here.
        when (type) {
            "weixin" -> {
                IntentHelper.openWeChat(view.context)
            }
            "qq" -> {
                IntentHelper.openQq(view.context, code)
            }
            "phone" -> {
                IntentHelper.copyToClipboard(code)
            }
        }
    }

    @JavascriptInterface
    override fun getMacAddress(): String? {
        // 获取 MAC 地址
        return DeviceUtils.getMacAddress()
    }

    @JavascriptInterface
    override fun getOaid(): String? {
        // 获取OAID
        return DeviceIdHelper.getOaid()
    }

    @JavascriptInterface
    override fun getUniqueDeviceId(): String? {
        // The lambda saves the identifier it receives to AppConfig and returns it unchanged.
        return DeviceIdHelper.getDeviceIdentifier(App.instance) { deviceId: String? ->
            AppConfig.saveDeviceId(deviceId)
            deviceId
        }
    }

    @JavascriptInterface
    override fun getBrand(): String? {
        // 获取设备品牌信息
        return Build.BRAND
    }


    @JavascriptInterface
    override fun login() {
        // Calls from JavaScript arrive on a background thread, so starting the activity is posted
        // to the UI thread.
        activity.runOnUiThread {
            ActivityUtils.startActivityForResult(activity, LoginActivity::class.java, WebViewActivity.REQUEST_LOGIN)
        }
    }

    @JavascriptInterface
    override fun logout() {
        // The token is read before UserSession.logout runs, so the report carries the session that
        // is ending.
        WebViewActivity.reportLogout(activity, UserSession.token)
        UserSession.logout()
        // 回到登录页
        ActivityUtils.startActivityForResult(activity, LoginActivity::class.java, WebViewActivity.REQUEST_LOGIN)
    }
}
