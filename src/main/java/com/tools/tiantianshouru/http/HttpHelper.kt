package com.tools.tiantianshouru.http

import android.app.Application
import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.tools.tiantianshouru.App
import com.tools.tiantianshouru.http.callback.BaseCallback
import com.tools.tiantianshouru.model.SimpleResponse
import app.helper.AppConfig
import app.helper.DeviceIdHelper
import java.security.MessageDigest

object HttpHelper {

    const val PAGE_SIZE = 10
    const val SIGN_KEY = "tiantianshouru-sign"

    /**
     * The server that paths are joined to: a setting, pointed at the backend on this machine.
     */
    @JvmStatic
    var baseUrl = "http://127.0.0.1:8765/"

    fun initOkGo(application: Application) {
        OkGo.getInstance().init(application)
    }

    /**
     * A full URL (such as an APK's download_url) is used as is; a path is joined to baseUrl.
     */
    fun url(path: String): String {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path
        }
        return baseUrl.trimEnd('/') + "/" + path.trimStart('/')
    }

    fun <T> get(path: String, callback: Callback<T>, tag: Any? = null, params: HttpParams? = null) {
        val request = OkGo.get<T>(url(path)).tag(tag)
        if (params != null) request.params(params)
        request.execute(callback)
    }

    fun <T> post(path: String, callback: Callback<T>, tag: Any? = null, params: HttpParams? = null) {
        val request = OkGo.post<T>(url(path)).tag(tag)
        if (params != null) request.params(params)
        request.execute(callback)
    }

    /**
     * The first page of a list; callers that page put their own "page".
     */
    fun getPageParams(): HttpParams {
        return HttpParams().apply {
            put("page", 1)
            put("page_size", PAGE_SIZE)
        }
    }

    fun getDeviceParams(): HttpParams {
        val context = App.getContext()
        return getPageParams().apply {
            put("device_id", DeviceIdHelper.getDeviceIdentifier(context) { deviceId: String? ->
                AppConfig.saveDeviceId(deviceId)
                deviceId ?: ""
            })
            put("android_id", DeviceUtils.getAndroidID())
            put("imei", DeviceIdHelper.getImei(context, 0))
            put("oaid", DeviceIdHelper.getOaid())
            put("brand", Build.BRAND)
            put("model", Build.MODEL)
            put("os", "android")
            put("os_version", Build.VERSION.RELEASE)
            put("version", AppUtils.getAppVersionName())
            put("channel", App.getChannel())
            put("channel_id", AppConfig.getChannelId())
        }
    }

    /**
     * MD5 (lower-case hex) of the params but "sign", sorted by key as key=value joined by "&",
     * followed by "&key=" and SIGN_KEY.
     */
    fun getSignParams(urlParamsMap: Map<String, List<String>>): String {
        val text = urlParamsMap.filterKeys { it != "sign" }.toSortedMap()
            .map { (key, values) -> key + "=" + (values.firstOrNull() ?: "") }
            .joinToString("&") + "&key=" + SIGN_KEY
        return MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    fun sendAction(event: String, category: Int = 0) {
        post("action", ActionCallback(), params = getDeviceParams().apply {
            put("event", event)
            put("category", category)
        })
    }

    /**
     * Nothing waits on an action report.
     */
    class ActionCallback : BaseCallback<SimpleResponse>() {
        override fun onSuccess(response: Response<SimpleResponse>?) {
        }
    }
}
