/*
 * Runs the app's startup: on first launch it shows a privacy dialog that cannot be cancelled,
 * whose agree button records consent, and otherwise it goes straight to the permission request.
 * Whether permissions are granted or denied, networking is set up and the getChannelAb request is
 * sent. On success the returned channel id is saved. After a 500 ms delay the activate request is
 * fired and the user is sent to the returned home link in WebViewActivity, or to MainActivity when
 * there is none, and this screen finishes. A failed channel request shows an error layout, and
 * tapping it repeats the request.
 */
package com.tools.tiantianshouru.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SpanUtils
import com.lzy.okgo.request.base.Request
import com.tools.tiantianshouru.App
import com.tools.tiantianshouru.R
import com.tools.tiantianshouru.http.HttpHelper
import com.tools.tiantianshouru.model.ChannelModel
import com.tools.tiantianshouru.model.LzyResponse
import com.tools.tiantianshouru.model.SimpleResponse
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SizeUtils
import com.lzy.okgo.model.Response
import com.tools.tiantianshouru.http.callback.BaseCallback
import app.helper.AppConfig
import core.module.common.util.ChannelHelper
import me.jessyan.autosize.internal.CancelAdapt

/**
 * Implements CancelAdapt so the AutoSize library does not rescale this screen's layout.
 */
class SplashActivity : BaseActivity<Unit>(), CancelAdapt {

    /**
     * Does nothing when clicked. Attaching it to a view makes that view clickable, so it consumes
     * taps instead of passing them to views underneath. One shared instance serves every use.
     */
    class EmptyClickListener : View.OnClickListener {

        companion object {

            val instance: EmptyClickListener = EmptyClickListener()
        }

        override fun onClick(v: View?) {

        }
    }

    /**
     * Ignores the response, so the activate request is fire-and-forget and its outcome never
     * affects navigation.
     */
    class ActivateCallback : BaseCallback<SimpleResponse>() {

        override fun onSuccess(response: Response<SimpleResponse>?) {

        }
    }

    class AgreeClickListener(private val dialog: Dialog, private val activity: SplashActivity, private val context: Context, private val padding: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            // The dialog is dismissed before consent is saved and permissions are requested.
            // Consent is persisted first, so a later launch skips the dialog even if the
            // permission flow is interrupted.
            dialog.dismiss()

            AppConfig.setPrivacyAgreed(true)

            activity.requestPermissions()
        }
    }

    override fun getLayoutResId(): Int? {
        return R.layout.activity_splash
    }

    private fun initHttp() {
        HttpHelper.initOkGo(application)

        initData()

        // 先请求channel, channel 会指向 WebView
        loadChannel()
    }

    // 激活接口
    private fun sendActivate() {
        HttpHelper.post("activate", ActivateCallback(), params = HttpHelper.getDeviceParams())
    }

    @SuppressLint("WrongConstant")
    private fun requestPermissions() {
        // On Android 10 (API 29) and above only the two location permissions are requested; below
        // it, READ_PHONE_STATE is requested as well.
        val permissionArray = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        }

        PermissionUtils.permission(*permissionArray).callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                // Granted and denied both lead to initHttp, so the startup flow never stalls on
                // the user's permission choice.
                initHttp()
            }

            override fun onDenied() {
                // 不管请求成功与否, 都要触发补充接口
                initHttp()
            }
        }).request()
    }

    override fun startFlow() {
        // Privacy consent comes first: permissions are only requested after AppConfig reports
        // agreement, either saved earlier or set by the dialog's agree button.
        if (AppConfig.isPrivacyAgreed()) {
            requestPermissions()
        } else {
            showPrivacyDialog(this@SplashActivity)
        }
    }

    /**
     * Left empty: this screen loads nothing through the base request path, and loadChannel issues
     * its request directly.
     */
    override fun sendRequest(tag: String, success: (Unit?) -> Unit, error: () -> Unit) {

    }

    override fun setData(data: Unit) {

    }

    override fun bindClickListeners() {
        // The loading layout gets a no-op listener so taps on it are absorbed while the channel
        // request runs.
        findViewById<FrameLayout>(R.id.request_layout)?.setOnClickListener(EmptyClickListener.instance)

        // The error layout acts as a retry button and reissues the same channel request, with
        // fresh parameters.
        findViewById<LinearLayout>(R.id.request_error_layout)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 请求接口
                loadChannel()
            }
        })
    }

    override fun resetLoading() {

    }

    override fun useLoadingLayout(): Boolean {
        return false
    }

    /**
     * Empty, although initHttp calls it between OkGo setup and the channel request.
     */
    override fun initData() {

    }

    private fun loadChannel() {
        val callback = object : BaseCallback<LzyResponse<ChannelModel>>() {

            override fun onStart(request: Request<LzyResponse<ChannelModel>, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)

                // The loading state is shown when the request starts, so it also reappears on each
                // retry from the error layout.
                showRequestLoading()
            }

            override fun onSuccess(response: Response<LzyResponse<ChannelModel>>?) {
                // The channel id falls back to -1 when the response, its body, its data or
                // channel_id is null. For example, a body with data = null saves -1.
                var channelId = -1
                response?.body()?.data?.channel_id?.let {
                    channelId = it
                }
                AppConfig.setChannelId(channelId)

                // Navigation runs 500 ms after the result arrives, through a Handler created on
                // the thread that runs onSuccess.
                Handler().postDelayed({
                    // 发送激活
                    sendActivate()

                    // An absent homelink leaves this empty, which makes gotoWebView open
                    // MainActivity instead of a web page.
                    var homeLink = ""
                    response?.body()?.data?.homelink?.let {
                        homeLink = it
                    }

                    gotoWebView(homeLink)
                }, 500)
            }

            override fun onError(response: Response<LzyResponse<ChannelModel>>?) {
                // The error layout is drawn over the window background colour, and tapping it
                // retries via bindClickListeners.
                showRequestError(R.color.window_background)
            }
        }

        val tag = getRequestTag()

        // The page parameters are extended with the app version name, the channel id from
        // ChannelHelper and the fixed os value "android".
        val params = HttpHelper.getPageParams()
        params.put("version", AppUtils.getAppVersionName())
        params.put("channel_id", ChannelHelper.getChannelId(App.instance))

        params.put("os", "android")

        HttpHelper.get("getChannelAb", callback, tag, params)
    }

    private fun gotoWebView(htmlUrl: String) {
        // Without a homelink the channel has no page: the app's own screens open instead.
        if (htmlUrl.isEmpty()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            WebViewActivity.start(this, htmlUrl)
        }
        // Finishing removes the splash screen, so pressing back from the next screen does not
        // return here.
        finish()
    }

    private fun showPrivacyDialog(context: Context) {
        // 16 dp is converted to pixels and applied as left and right padding on the dialog's decor
        // view. Together with MATCH_PARENT width, this makes the dialog span the screen minus that
        // margin on each side.
        val padding = SizeUtils.dp2px(16f)

        // 初始化一个自定义Dialog
        val dialog = Dialog(context, R.style.DialogTheme)

        // 调用inflate方法拿到View
        val view = View.inflate(context, R.layout.dialog_privacy_layout, null)

        // 将View设置给Dialog
        dialog.setContentView(view)

        // The back button and outside touches cannot dismiss the dialog, so the agree button is
        // the only way forward.
        dialog.setCancelable(false)

        dialog.show()

        dialog.window?.let {
            it.decorView.setPadding(padding, 0, padding, 0)

            val params = it.attributes

            params.width = ViewGroup.LayoutParams.MATCH_PARENT

            params.height = ViewGroup.LayoutParams.WRAP_CONTENT

            it.attributes = params
        }

        // The agree button is the only control wired here. Its listener dismisses the dialog,
        // saves consent and starts the permission request.
        dialog.findViewById<TextView>(R.id.tv_ok)?.setOnClickListener(AgreeClickListener(dialog, this, context, padding))

        val tvPrivacy = dialog.findViewById<TextView>(R.id.tv_privacy)

        val privacyString = "请您在使用前务必仔细阅读"

        // Builds the fixed prefix text followed by two links, each showing the app name inside
        // angle brackets and drawn in the privacy dialog colour.
        SpanUtils.with(tvPrivacy)
                .append(privacyString)
                .append("<" + AppUtils.getAppName() + "用户协议>")
                .setForegroundColor(ContextCompat.getColor(context, R.color.h5PrivacyDialogColor))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Opens the user agreement in WebViewActivity, titled with the
                        // agreement_user_text string.
                        WebViewActivity.startWithTitle(context, "https://static.example/web/agreement/user.html", getString(R.string.agreement_user_text))
                    }

                    // Left empty so the default link styling (link colour, underline) is not
                    // applied, and the colour set by setForegroundColor(...) shows.
                    override fun updateDrawState(ds: TextPaint) {

                    }
                })
                .append("<" + AppUtils.getAppName() + "隐私政策>")
                .setForegroundColor(ContextCompat.getColor(context, R.color.h5PrivacyDialogColor))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Opens the privacy policy in WebViewActivity, titled with the
                        // agreement_privacy_text string.
                        WebViewActivity.startWithTitle(context, "https://static.example/web/agreement/privacy.html", getString(R.string.agreement_privacy_text))
                    }

                    // Same as above: no underline or link colour, keeping the setForegroundColor(...) colour.
                    override fun updateDrawState(ds: TextPaint) {

                    }
                })
                .create()
    }
}
