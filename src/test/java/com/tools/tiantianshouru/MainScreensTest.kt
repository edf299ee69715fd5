/*
 * Drives the main screens end to end on Robolectric against a local TestServer. The tests cover
 * the bottom tabs and back handling, the update dialog and its download, clearing of cached tasks
 * on a version change, the home page's categories, paging and location cases, the square list, the
 * my page, permission denials and search. Each test answers endpoint paths before the screen asks,
 * builds activities through start or home, and waits on server counts or view state because
 * requests finish on other threads. tearDown takes the last activity through its remaining
 * lifecycle and stops the server.
 */
package com.tools.tiantianshouru

import android.Manifest.permission.*
import android.app.*
import android.content.*
import android.content.pm.*
import android.database.DatabaseUtils
import android.graphics.Typeface
import android.location.*
import android.os.*
import android.view.View
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.helper.AppConfig
import com.blankj.utilcode.util.*
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.SlidingTabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tools.tiantianshouru.model.LoginModel
import com.tools.tiantianshouru.ui.activity.*
import com.tools.tiantianshouru.ui.fragment.*
import com.tools.tiantianshouru.ui.fragment2.HomeFragment
import com.tools.tiantianshouru.utils.UserSession
import com.tools.tiantianshouru.utils.location.LocationService
import com.tools.tiantianshouru.widget.BottomBar
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainScreensTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server, answers and
     * counts.
     */
    private val server = TestServer()
    private val ctx = RuntimeEnvironment.getApplication()
    private val app = shadowOf(ctx)
    /**
     * This shadow of the system location manager is used to turn location off or feed fixes.
     */
    private val gps = shadowOf(ctx.getSystemService(LocationManager::class.java))
    /**
     * These three permissions are granted or denied around the avatar tap, and deny() answers all
     * three.
     */
    private val perms = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
    /**
     * This holds the last built activity so tearDown can run it down to destroy.
     */
    private var ctl: ActivityController<*>? = null

    /**
     * External storage is reported as mounted for the download tests, which write under the
     * external app download path.
     */
    init { ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) }

    @After
    fun tearDown() { ctl?.pause()?.stop()?.destroy(); server.shutdown() }

    /**
     * These helpers find a view or fail the test at once with a NullPointerException.
     */
    private fun <T : View> View.v(id: Int): T = findViewById(id)!!
    private fun <T : View> Activity.v(id: Int): T = window.decorView.v(id)
    private fun <T : View> Fragment.v(id: Int): T = view!!.v(id)
    private fun <T : View> Dialog.v(id: Int): T = window!!.decorView.v(id)
    /**
     * The activity is built through its whole startup to visible, and its controller is kept for
     * tearDown.
     */
    private fun <T : Activity> start(c: Class<T>) = Robolectric.buildActivity(c).setup().also { ctl = it }.get()
    private fun main() = start(MainActivity::class.java)
    /**
     * Reads the text of the latest toast from its standard message view.
     */
    private fun toast() = ShadowToast.getLatestToast().view!!.v<TextView>(android.R.id.message).text
    /**
     * Each call consumes the next started intent, so a test reads it once per expected launch.
     */
    private fun opened() = app.nextStartedActivity.getStringExtra(WebViewActivity.EXTRA_URL)
    private fun started() = app.nextStartedActivity.component!!.className
    /**
     * Returns the values of the given keys in the latest request to path, in the order the keys
     * were given.
     */
    private fun sent(path: String, vararg keys: String) = server.params(path).let { p -> keys.map { p[it] } }
    /**
     * Retries until the holder at position i is laid out; the click result is non-null only once
     * that holder exists.
     */
    private fun RecyclerView.tap(i: Int) = waitFor { findViewHolderForAdapterPosition(i)?.itemView?.performClick() != null }
    private fun RecyclerView.count() = adapter!!.itemCount
    /**
     * Builds a JSON array of n tasks numbered from `from`, where odd numbers are ads. For example,
     * tasks(2) gives t0 with is_ad 0 and t1 with is_ad 1 and ad_link a1.
     */
    private fun tasks(n: Int, from: Int = 0) = (from until from + n).joinToString(",", "[", "]") {
        """{"title":"t$it","details_url":"d$it","is_ad":${it % 2},"ad_link":"a$it"}"""
    }

    @Test
    fun tabsShowTheirPageAndBackGoesHomeThenOut() {
        val main = main()
        val home = main.findFragment(HomeFragment::class.java)!!
        val my = main.findFragment(MyFragment::class.java)!!
        // Child 2 is the third tab, which shows MyFragment.
        main.v<BottomBar>(R.id.bottomBar).getChildAt(2).performClick()
        waitFor { my.isVisible && home.isHidden }
        // Back from another tab returns to the home tab first.
        main.onBackPressed()
        waitFor { home.isVisible && my.isHidden }
        // A second back, now on the home tab, must start the launcher's home intent.
        main.onBackPressed()
        assertTrue(app.nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    private fun update(json: String): Dialog {
        // The answer is queued before MainActivity starts, since the update check is expected on
        // launch.
        server.ok("appVersionUpdate", json)
        main()
        waitFor { ShadowDialog.getLatestDialog() != null }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun forcedUpdateDownloadsWithProgressRenamesAndInstalls() {
        // Channel 7 must come back as channel_id in the update request.
        AppConfig.setChannelId(7)
        // 40000 zero bytes are sent in 8000-byte chunks every 50 ms, so five chunks take about 250
        // ms, long enough to observe the in-progress state.
        server.answer("app.apk") { MockResponse().setBody(Buffer().write(ByteArray(40000))).throttleBody(8000, 50, TimeUnit.MILLISECONDS) }
        val dialog = update("""{"force_update":1,"version":"2.0","download_url":"${server.url("/app.apk")}"}""")
        assertEquals(listOf("android", "7", AppUtils.getAppVersionName()), sent("appVersionUpdate", "os", "channel_id", "version"))
        // A forced update makes the dialog impossible to cancel and hides the cancel button.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.v<View>(R.id.tv_cancel).visibility)
        val ok = dialog.v<TextView>(R.id.tv_ok)
        ok.performClick()
        // While the download runs, the button shows progress and is disabled; once it finishes,
        // the button offers install and is enabled again.
        waitFor { ok.text.startsWith("下载中") && !ok.isEnabled }
        waitFor { ok.text == "马上安装" && ok.isEnabled }
        val dir = PathUtils.getExternalAppDownloadPath()
        // The finished file carries the success name and all 40000 bytes, and the in-progress name
        // no longer exists.
        assertEquals(40000L, File(dir, "qsr_success_2.0.apk").length())
        assertFalse(File(dir, "qsr_2.0.apk").exists())
        // The install intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", app.nextStartedActivity.type)
    }

    @Test
    fun existingDownloadInstallsAtOnce() {
        // A finished file for version 3.0 already exists, so tapping OK installs it without any
        // request to app.apk.
        File(PathUtils.getExternalAppDownloadPath()).apply { mkdirs() }.resolve("qsr_success_3.0.apk").writeText("apk")
        val dialog = update("""{"version":"3.0","download_url":"${server.url("/app.apk")}"}""")
        // Without force_update the dialog can be dismissed.
        assertTrue(shadowOf(dialog).isCancelable)
        dialog.v<View>(R.id.tv_ok).performClick()
        assertEquals(Intent.ACTION_VIEW, app.nextStartedActivity.action)
        assertEquals(0, server.count("app.apk"))
    }

    @Test
    fun versionChangeClearsCachedTasks() {
        // The cuttask table is created with one row before MainActivity starts.
        LitePal.getDatabase().execSQL("CREATE TABLE cuttask (title TEXT)")
        LitePal.getDatabase().execSQL("INSERT INTO cuttask VALUES (?)", arrayOf("t"))
        main()
        // This waits until the current version name is saved as seen, after which the table must
        // be empty.
        waitFor { !AppConfig.isVersionChanged(AppUtils.getAppVersionName()) }
        assertEquals(0L, DatabaseUtils.queryNumEntries(LitePal.getDatabase(), "cuttask"))
    }

    // The categories come before the window shows: the pager makes its pages after the location message.
    private fun home(): HomeFragment {
        server.ok("categorys", """[{"id":1,"name":"A"},{"id":2,"name":"B"}]""")
        // Stopping after start lets the category request finish before the activity resumes.
        val c = Robolectric.buildActivity(MainActivity::class.java).create().start().also { ctl = it }
        val home = c.get().findFragment(HomeFragment::class.java)!!
        // Two tabs mean both categories from the answer are shown.
        waitFor { home.v<SlidingTabLayout>(R.id.tabs).tabCount == 2 }
        // The rest of the lifecycle runs only after the tabs exist.
        c.postCreate(null).resume().visible()
        return home
    }

    /**
     * Once both location permissions are granted, the shadow application hands this service's
     * binder to any bindService for its component.
     */
    private fun locate() = Robolectric.setupService(LocationService::class.java).also {
        app.grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        app.setComponentNameAndServiceForBindService(ComponentName(ctx, LocationService::class.java), it.onBind(Intent()))
    }

    @Test
    fun homeTabsAndTheirPagesOfTasks() {
        server.ok("tasks", tasks(10))
        val home = home()
        val tabs = home.v<SlidingTabLayout>(R.id.tabs)
        // Reads the text size and typeface style of both tab titles; the selected title is 20 and
        // bold, the other 15 and normal.
        fun styles() = (0..1).map { tabs.getTitleView(it).run { textSize to typeface.style } }
        assertEquals(listOf(20f to Typeface.BOLD, 15f to Typeface.NORMAL), styles())
        // One tasks request is expected per category, plus one action event for the first selected
        // category.
        waitFor { server.count("tasks") == 2 && server.count("action") == 1 }
        assertEquals(listOf("home_click_category_event", "1"), sent("action", "event", "category"))
        // Both category ids were requested, in any order.
        assertEquals(setOf("1", "2"), server.requests.mapNotNull { it.requestUrl!!.queryParameter("category_id") }.toSet())
        // Switching pages swaps the two styles and reports category 2.
        home.v<ViewPager>(R.id.viewPager).currentItem = 1
        assertEquals(listOf(15f to Typeface.NORMAL, 20f to Typeface.BOLD), styles())
        waitFor { server.params("action")["category"] == "2" }

        // fragments[0] is the page of the first category.
        val page = home.childFragmentManager.fragments[0]
        val rv = page.v<RecyclerView>(R.id.rv)
        val srl = page.v<SmartRefreshLayout>(R.id.srl)
        waitFor { rv.count() == 10 }
        server.ok("tasks", tasks(5, 10))
        // The call is retried until load more can start, and the queued answer then adds 5 tasks
        // to the 10 shown.
        waitFor { srl.autoLoadMore() }
        waitFor { rv.count() == 15 }
        // Load more asks for page 2.
        assertEquals("2", server.params("tasks")["page"])
        server.ok("tasks", "[]")
        // A refresh goes back to page 1, and the empty answer leaves the adapter showing its empty
        // view.
        waitFor { srl.autoRefresh() }
        waitFor { (rv.adapter as BaseQuickAdapter<*, *>).hasEmptyView() }
        assertEquals("1", server.params("tasks")["page"])

        // The search box opens SearchActivity and reports a search click event.
        home.v<View>(R.id.tv_search).performClick()
        assertEquals(SearchActivity::class.java.name, started())
        waitFor { server.params("action")["event"] == "home_click_search_event" }
    }

    @Test
    fun locatingOffWithoutCityWarnsAndStillLoads() {
        locate()
        // With location off, the home page never gets a fix.
        gps.setLocationEnabled(false)
        val home = home()
        waitFor { server.count("tasks") == 2 }
        // With no city, the label keeps its default text while the tasks still load.
        assertEquals("全国", home.v<TextView>(R.id.tv_location).text)
        // A toast asks the user to turn on location services.
        assertEquals("无法定位，请打开定位服务", toast())
    }

    @Test
    fun firstFixNamesTheCityAndSendsOneMessage() {
        // Every geocoder lookup returns a locality that ends in the city suffix.
        shadowOf(locate().geocoder as Geocoder).setFromLocation(listOf(Address(Locale.CHINA).apply { locality = "杭州市" }))
        val home = home()
        // Until a fix arrives, no tasks are requested even though the fragment is bound.
        waitFor { HomeFragment.isBound() }
        assertEquals(0, server.count("tasks"))
        // The fix's coordinates are 0,0; only the geocoded city matters here.
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER))
        waitFor { server.count("tasks") == 2 }
        // The suffix is trimmed for both the label and the city parameter.
        assertEquals("杭州", home.v<TextView>(R.id.tv_location).text)
        assertEquals("杭州", server.params("tasks")["city"])
        // After the first fix the fragment unbinds, so one fix leads to one load.
        assertFalse(HomeFragment.isBound())
        // Idling the main looper for 6 s must not start a second round of task requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(2, server.count("tasks"))
    }

    @Test
    fun cachedCityShowsAndLoadsAtOnce() {
        locate()
        // A city saved from before is shown and sent without waiting for a fix.
        AppConfig.location.city = "苏州"
        val home = home()
        assertEquals("苏州", home.v<TextView>(R.id.tv_location).text)
        waitFor { server.count("tasks") == 2 }
        assertEquals("苏州", server.params("tasks")["city"])
    }

    @Test
    fun squareListsMediaAndOpensTheTappedPage() {
        // The second item is an ad, so tapping it must open its ad_link rather than its
        // details_url.
        server.ok("medias", """[{"details_url":"d0"},{"is_ad":1,"ad_link":"a1","details_url":"d1"}]""")
        val main = main()
        // Child 1 is the square tab.
        main.v<BottomBar>(R.id.bottomBar).getChildAt(1).performClick()
        val rv = main.findFragment(MediaListFragment::class.java)!!.v<RecyclerView>(R.id.rv)
        rv.tap(0)
        assertEquals("d0", opened())
        rv.tap(1)
        assertEquals("a1", opened())
    }

    @Test
    fun myShowsTheSessionAndItsListenersAct() {
        val main = main()
        val my = main.findFragment(MyFragment::class.java)!!
        val name = my.v<TextView>(R.id.tv_nickname)
        // With no session the name asks for a tap to log in, and the tap opens LoginActivity.
        assertEquals("点击登录", name.text)
        name.performClick()
        assertEquals(LoginActivity::class.java.name, started())
        // The my page leaves the status bar color at 0.
        assertEquals(0, main.window.statusBarColor)
        // After a session is saved and the avatar is tapped with permissions granted, the name
        // shows the saved mobile number.
        UserSession.save(LoginModel().apply { token = "t"; mobile = "138" })
        app.grantPermissions(*perms)
        my.v<View>(R.id.iv_avatar).performClick()
        assertEquals("138", name.text)
    }

    @Test
    fun deniedPermissionsToastOrOfferTheSettings() {
        val main = main()
        fun deny(rationale: Boolean) {
            // The rationale flag decides what follows a denial: true gives only a toast, and false
            // gives a dialog that cannot be cancelled.
            perms.forEach { shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(it, rationale) }
            main.findFragment(MyFragment::class.java)!!.v<View>(R.id.iv_avatar).performClick()
            // The avatar tap starts a permission activity, which is built from that intent so its
            // result callback can be driven.
            val ask = app.nextStartedActivity.let { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it) }.setup().get()
            // All three permissions are denied, using the request code the activity actually used.
            ask.onRequestPermissionsResult(shadowOf(ask).lastRequestedPermission.requestCode, perms, IntArray(3) { PackageManager.PERMISSION_DENIED })
            // The queue is cleared so the next round reads its own intent.
            app.clearNextStartedActivities()
        }
        deny(true)
        assertEquals("权限被拒绝，部分功能无法使用", toast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        deny(false)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertFalse(shadowOf(dialog).isCancelable)
    }

    private fun SearchActivity.search(keyword: String, answer: String) {
        // Answers the search path, types the keyword and taps go.
        server.ok("search", answer)
        v<EditText>(R.id.et_keyword).setText(keyword)
        v<View>(R.id.tv_search_go).performClick()
    }

    @Test
    fun searchListsPagesAndOpensATask() {
        val search = start(SearchActivity::class.java)
        // The surrounding spaces are expected to be trimmed, since the later request must carry
        // "ab".
        search.search(" ab ", tasks(10))
        val rv = search.v<RecyclerView>(R.id.rv)
        waitFor { rv.count() == 10 }
        // The next page adds three tasks, 13 in all.
        server.ok("search", tasks(3, 10))
        waitFor { search.v<SmartRefreshLayout>(R.id.srl).autoLoadMore() }
        waitFor { rv.count() == 13 }
        assertEquals(listOf("ab", "2"), sent("search", "keyword", "page"))
        // Item 1 has an odd number and is an ad, so a1 opens.
        rv.tap(1)
        assertEquals("a1", opened())
    }

    @Test
    fun emptyKeywordAsksAndANewKeywordPagesAgain() {
        val search = start(SearchActivity::class.java)
        search.search("", "[]")
        // An empty keyword only shows a toast and sends nothing.
        assertEquals("请输入搜索关键词", toast())
        assertEquals(0, server.count("search"))
        search.search("a", tasks(3))
        val rv = search.v<RecyclerView>(R.id.rv)
        waitFor { rv.count() == 3 }
        // A new keyword replaces the list; load more then asks for its page 2, which is the third
        // search request.
        search.search("b", tasks(10))
        waitFor { rv.count() == 10 }
        waitFor { search.v<SmartRefreshLayout>(R.id.srl).autoLoadMore() }
        waitFor { server.count("search") == 3 }
        assertEquals(listOf("b", "2"), sent("search", "keyword", "page"))
    }
}
