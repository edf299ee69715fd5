/*
 * Tests set answers with ok, fail or answer before driving the app, then read back what the app
 * sent with count and params. Answer keys take the path without its leading slash, while count and
 * params add the slash back. answers and requests are concurrent collections because the
 * dispatcher runs on MockWebServer's threads while the test thread reads them. waitFor pumps the
 * main looper so that callbacks posted from network threads get to run.
 */
package com.tools.tiantianshouru

import android.os.Looper
import com.tools.tiantianshouru.http.HttpHelper
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A local HTTP server for the tests: answers each path as set, records every request, and points
 * the app's base URL at itself.
 */
class TestServer {
    private val server = MockWebServer()
    private val answers = ConcurrentHashMap<String, () -> MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                // "/getChannelAb" looks up "getChannelAb"; the lambda runs per request so each
                // gets a fresh MockResponse, and a path with no answer gets 404.
                val answer = answers[request.requestUrl!!.encodedPath.trimStart('/')]
                return answer?.invoke() ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        HttpHelper.baseUrl = server.url("/").toString()
    }

    fun url(path: String): String = server.url(path).toString()

    fun ok(path: String, data: String) {
        // Wraps data in the app's envelope, e.g. ok("logout", "null") answers
        // {"code":200,"status":"success","data":null}.
        answers[path] = { MockResponse().setBody("""{"code":200,"status":"success","data":$data}""") }
    }

    fun answer(path: String, response: () -> MockResponse) {
        answers[path] = response
    }

    fun fail(path: String) = answer(path) { MockResponse().setResponseCode(500) }

    /**
     * The params of the last request to path: its query and its form body.
     */
    fun params(path: String): Map<String, String> {
        val request = requests.last { it.requestUrl!!.encodedPath == "/$path" }
        val url = request.requestUrl!!
        // Reuses HttpUrl's query parsing for the form body by placing it after a dummy URL; a
        // GET's empty body adds no keys, and on a clash the body's value wins in the sum below.
        val form = ("http://x/?" + request.body.readUtf8()).toHttpUrl()
        return (url.queryParameterNames.associateWith { url.queryParameter(it) ?: "" } +
                form.queryParameterNames.associateWith { form.queryParameter(it) ?: "" })
    }

    fun count(path: String): Int = requests.count { it.requestUrl!!.encodedPath == "/$path" }

    fun shutdown() = server.shutdown()
}

/**
 * Runs the main looper, moving its clock on, until cond holds.
 */
fun waitFor(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (cond()) return
        // The limit is ten seconds of wall time, while each pass moves the looper clock only 10
        // ms; the sleep gives OkHttp's threads time to deliver.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
    }
}
