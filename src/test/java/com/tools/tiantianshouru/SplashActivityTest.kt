/*
 * Drives SplashActivity under Robolectric against a local TestServer. It covers first-start
 * consent in a dialog, then the channel lookup, then a move to WebViewActivity or MainActivity
 * with the splash finishing, and the error view that retries on tap. setUp builds a fresh server
 * before any activity, so the app's base URL points at it. Each test sets its answers and
 * AppConfig state before building the activity, and uses waitFor to run the main looper until the
 * asynchronous result shows.
 */
package com.tools.tiantianshouru

import android.Manifest
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.helper.AppConfig
import com.tools.tiantianshouru.ui.activity.MainActivity
import com.tools.tiantianshouru.ui.activity.SplashActivity
import com.tools.tiantianshouru.ui.activity.WebViewActivity
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private lateinit var server: TestServer

    @Before
    fun setUp() {
        server = TestServer()
        // Granted before any activity exists, so the splash screen finds location access already
        // held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun firstStartAsksForConsentThenStarts() {
        server.ok("getChannelAb", """{"channel_id": 3, "homelink": "${server.url("/web/home.html")}"}""")
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        // Until consent is given the splash screen sends nothing, not even the channel lookup.
        assertEquals(0, server.requests.size)
        val links = (dialog.findViewById<TextView>(R.id.tv_privacy)!!.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(listOf("用户协议", "隐私政策"), links.map {
            // Each click should start a WebViewActivity; nextStartedActivity takes that intent off
            // the queue, so each link is paired with its own title in span order.
            it.onClick(dialog.findViewById(R.id.tv_privacy)!!)
            shadowOf(activity).nextStartedActivity.getStringExtra(WebViewActivity.EXTRA_TITLE)
        })

        dialog.findViewById<TextView>(R.id.tv_ok)!!.performClick()
        assertTrue(AppConfig.isPrivacyAgreed())
        waitFor { server.count("activate") == 1 }
        // The request carries channel_id as the string "official", while the number 3 from the
        // answer is what AppConfig keeps.
        assertEquals("official", server.params("getChannelAb")["channel_id"])
        assertEquals(3, AppConfig.getChannelId())
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals(server.url("/web/home.html"), next.getStringExtra(WebViewActivity.EXTRA_URL))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun laterStartWithoutHomelinkOpensMain() {
        AppConfig.setPrivacyAgreed(true)
        server.ok("getChannelAb", """{"channel_id": 5, "homelink": ""}""")
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        waitFor { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedRequestShowsErrorAndTapRetries() {
        AppConfig.setPrivacyAgreed(true)
        server.fail("getChannelAb")
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val error = activity.findViewById<View>(R.id.request_error_layout)!!
        waitFor { error.visibility == View.VISIBLE }
        // Switched to success before the tap, so the count of two below proves the tap sent a
        // second request and that one got through.
        server.ok("getChannelAb", """{"channel_id": 5, "homelink": ""}""")
        error.performClick()
        waitFor { activity.isFinishing }
        assertEquals(2, server.count("getChannelAb"))
    }
}
