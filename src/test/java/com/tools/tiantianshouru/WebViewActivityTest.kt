/*
 * Tests WebViewActivity, its JsBridge, FileChooserChromeClient and LoginActivity under
 * Robolectric, with a TestServer answering requests. setUp starts the server first so the home URL
 * points at it, builds the activity with URL and title extras, and takes the JsBridge registered
 * on its WebView under "android". Tests call bridge methods directly, as page script would, after
 * setting AppConfig or UserSession state. They read the outcome from activity shadows, the
 * server's request record, the clipboard or the latest toast.
 */
package com.tools.tiantianshouru

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import app.helper.AppConfig
import com.tencent.smtt.sdk.ValueCallback
import com.tools.tiantianshouru.model.LoginModel
import com.tools.tiantianshouru.ui.activity.FileChooserChromeClient
import com.tools.tiantianshouru.ui.activity.JsBridge
import com.tools.tiantianshouru.ui.activity.LoginActivity
import com.tools.tiantianshouru.ui.activity.WebViewActivity
import com.tools.tiantianshouru.utils.UserSession
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private lateinit var server: TestServer
    private lateinit var activity: WebViewActivity
    private lateinit var bridge: JsBridge

    /**
     * A getter, so each use wraps the current WebView; the cast needs a platform WebView beneath
     * activity.webView to reach its Robolectric shadow.
     */
    private val page get() = shadowOf(activity.webView.view as WebView)

    @Before
    fun setUp() {
        server = TestServer()
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra(WebViewActivity.EXTRA_URL, server.url("/web/home.html")).putExtra(WebViewActivity.EXTRA_TITLE, "Home")
        activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        bridge = page.getJavascriptInterface("android") as JsBridge
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Text of the latest toast's message view, or null when no toast was shown.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun pageLoadsWithBridgeThatAnswersFromTheApp() {
        assertEquals(server.url("/web/home.html"), page.lastLoadedUrl)
        assertEquals("Home", activity.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // Set after the activity was built, so the answers below show the bridge reads AppConfig
        // and UserSession when called.
        AppConfig.setChannelId(4)
        UserSession.save(LoginModel().apply { token = "t1"; user_id = 42 })
        assertEquals("android", bridge.getOS())
        assertEquals(4, bridge.getChannel())
        assertTrue(bridge.isLogin())
        assertEquals(42, bridge.getUserId())
        bridge.setToken("t2")
        assertEquals("t2", bridge.getToken())
        assertEquals(bridge.getUniqueDeviceId(), AppConfig.getSavedDeviceId())
        assertEquals("", bridge.getOaid())
    }

    @Test
    fun backGoesBackInThePageThenFinishes() {
        // With history, back steps back in the page once and the activity stays; without it, back
        // finishes the activity.
        page.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, page.goBackInvocations)
        assertFalse(activity.isFinishing)
        page.setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun chosenFileReachesThePage() {
        // Android 13 never grants storage to this app; the camera is all the user can give.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val received = ArrayList<Array<Uri>?>()
        // The callback records every delivery, so the size of received shows how often the page
        // was answered.
        FileChooserChromeClient(activity).onShowFileChooser(activity.webView, ValueCallback { received += it }, null)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val file = Uri.parse("content://files/1")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), received.single())
        // A later call finds the callback already used: nothing more is delivered, so the page is
        // answered once.
        activity.sendFilePaths(null)
        assertEquals(1, received.size)
    }

    @Test
    fun deniedPermissionsGiveThePageNoFile() {
        // No permission is granted here, so the chooser starts a separate activity to ask; its
        // class is read from that intent and built with it.
        val received = ArrayList<Array<Uri>?>()
        FileChooserChromeClient(activity).onShowFileChooser(activity.webView, ValueCallback { received += it }, null)
        val request = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val asker = Robolectric.buildActivity(Class.forName(request.component!!.className) as Class<Activity>, request).setup().get()
        val asked = shadowOf(asker).lastRequestedPermission
        // -1 is PackageManager.PERMISSION_DENIED, given for every permission asked.
        asker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        waitFor { received.isNotEmpty() }
        // Refusal still answers the page once, with null instead of any file.
        assertNull(received.single())
    }

    @Test
    fun loginFromThePageReloadsItOnResult() {
        bridge.login()
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        // The page's login uses request code 1000, and RESULT_OK for that code makes the activity
        // reload the page once.
        assertEquals(1000, login.requestCode)
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null)
        assertEquals(1, page.reloadInvocations)
    }

    @Test
    fun logoutReportsWithTokenAndClearsSession() {
        server.ok("logout", "null")
        UserSession.save(LoginModel().apply { token = "t9"; user_id = 7 })
        bridge.logout()
        // Logout is sent asynchronously, so the test waits for the server to record it.
        waitFor { server.count("logout") == 1 }
        // The session token is sent as the bare Authorization value, with no scheme before it.
        assertEquals("t9", server.requests.last().getHeader("Authorization"))
        assertFalse(UserSession.isLogin)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun contactsGoToClipboardQqOrWeChat() {
        bridge.onCopyContacts("phone", "13800000000", "1", "click", "m")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("13800000000", clipboard!!.primaryClip!!.getItemAt(0).text.toString())
        bridge.onCopy("qq", "10001")
        // A qq contact opens a chat link built from the number as uin, e.g. 10001 gives uin=10001.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", shadowOf(activity).nextStartedActivity.dataString)
        // From here startActivity throws ActivityNotFoundException for any intent no installed
        // activity resolves, so the weixin case below ends in its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        bridge.onCopy("weixin", "")
        assertEquals("复制成功请前往微信添加好友", toast())
    }

    @Test
    fun loginScreenSavesTheSessionAndRefusesAnEmptyNumber() {
        server.ok("login", """{"token": "abc", "user_id": 10001, "mobile": "13800000000", "nick_name": "Li"}""")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.tv_login)!!.performClick()
        // An empty number stops at the toast: no login request reaches the server.
        assertEquals("请输入手机号", toast())
        assertEquals(0, server.count("login"))
        login.findViewById<TextView>(R.id.et_mobile)!!.text = "13800000000"
        login.findViewById<TextView>(R.id.tv_login)!!.performClick()
        waitFor { login.isFinishing }
        // params merges query and form fields, so this holds whether the number goes in the URL or
        // the body.
        assertEquals("13800000000", server.params("login")["mobile"])
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals("abc", UserSession.token)
        assertEquals(10001, UserSession.userId)
    }
}
