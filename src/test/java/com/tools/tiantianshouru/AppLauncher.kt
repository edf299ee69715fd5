package com.tools.tiantianshouru

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.helper.AppConfig
import com.tools.tiantianshouru.http.HttpHelper
import com.tools.tiantianshouru.ui.activity.SplashActivity
import com.tools.tiantianshouru.ui.activity.WebViewActivity
import com.tools.tiantianshouru.utils.location.LocationService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/**
 * Not a test: the host's part of scripts/start.sh. Points the app at the backend given as
 * -Dbackend.url, starts the launcher activity as a returning user, follows it to the screen it
 * opens and prints that screen and what it shows. Its name keeps it out of a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun launch() {
        HttpHelper.baseUrl = System.getProperty("backend.url") ?: error("no -Dbackend.url given")
        AppConfig.setPrivacyAgreed(true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // Binding a local service is the system's part: Robolectric hands over the binder set here.
        val location = Robolectric.setupService(LocationService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, LocationService::class.java), location.onBind(Intent()))

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        waitFor { next = shadowOf(splash).nextStartedActivity; next != null }

        val screen = Class.forName(next!!.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(screen, next).setup().get()
        // About 7 s on the app's clock: past the home page's 5 s location timeout, so its lists load.
        repeat(700) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }

        println("Screen: ${screen.simpleName}")
        if (activity is WebViewActivity) {
            val url = shadowOf(activity.webView.view as android.webkit.WebView).lastLoadedUrl
            println("Shows: $url")
            val html = URL(url).readText()
            println("Page title: " + Regex("<title>(.*?)</title>").find(html)?.groupValues?.get(1))
        } else {
            println("Shows: " + texts(activity.window.decorView).joinToString(" | "))
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
