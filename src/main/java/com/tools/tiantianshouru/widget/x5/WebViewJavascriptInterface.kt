/*
 * Lists the calls a bridge object must answer when it is exposed to page scripts. These cover back
 * and copy actions, device and build facts, the session token and login state, analytics actions,
 * picture downloads, chat and login or logout.
 */
package com.tools.tiantianshouru.widget.x5

/**
 * What the app offers to its web pages, under the name JS_NAME.
 */
interface WebViewJavascriptInterface {
    fun onBack()
    fun onCopy(type: String, account: String)
    fun getOS(): String
    fun getModel(): String?
    fun getVersionRelease(): String?
    fun getVersionSdkInt(): Int
    fun isLogin(): Boolean
    fun getToken(): String?
    fun setToken(token: String)
    fun getChannel(): Int
    fun downloadPicture(url: String)
    fun onChat()
    fun getVersionName(): String?
    fun getVersionCode(): Int
    fun getUserId(): Int
    fun getAndroidID(): String?
    fun getImei(slotIndex: Int): String?
    fun action(mailbox: String, event_type: String, teacher_id: Int, merchant: Int)
    fun onCopyContacts(type: String, code: String, id: String, click_event: String, merchant: String)
    fun getMacAddress(): String?
    fun getOaid(): String?
    fun getUniqueDeviceId(): String?
    fun getBrand(): String?
    fun login()
    fun logout()

    companion object {
        // Page scripts reach the bridge as a global object with this name.
        const val JS_NAME = "android"
    }
}
