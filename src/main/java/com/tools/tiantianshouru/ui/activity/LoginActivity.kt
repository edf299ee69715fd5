/*
 * Login screen that sends nothing on start, because requestData is empty. The login button checks
 * the trimmed mobile number and calls sendRequest itself, posting the device params plus mobile to
 * "login". Non-null data is saved through UserSession.save, RESULT_OK is set for the caller and
 * the screen finishes.
 */
package com.tools.tiantianshouru.ui.activity

import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.tools.tiantianshouru.R
import com.tools.tiantianshouru.http.HttpHelper
import com.tools.tiantianshouru.http.callback.BaseCallback
import com.tools.tiantianshouru.model.LoginModel
import com.tools.tiantianshouru.model.LzyResponse
import com.tools.tiantianshouru.utils.UserSession

/**
 * Signs in with a mobile number; the session is saved and RESULT_OK returned.
 */
class LoginActivity : BaseActivity<LoginModel>() {

    override fun childLayoutResID(): Int? = R.layout.activity_login

    /**
     * Without the loading layout, the base flow never shows the loading or error views, so
     * failures appear only as the toast.
     */
    override fun useLoadingLayout(): Boolean = false

    override fun initData() {
        findViewById<TextView>(R.id.tv_title)?.setText(R.string.login_title)
        findViewById<TextView>(R.id.tv_login)?.setOnClickListener {
            if (mobile().isEmpty()) {
                ToastUtils.showShort(R.string.login_mobile_empty)
            } else {
                // okTag equals the default getRequestTag, so onDestroy still cancels this request.
                // A success with null data does nothing and the screen stays.
                sendRequest(okTag, { data -> if (data != null) setData(data) }) {
                    ToastUtils.showShort(R.string.login_failed)
                }
            }
        }
    }

    /**
     * Gives an empty string when et_mobile is missing, so the empty check covers that case too.
     */
    private fun mobile(): String = findViewById<EditText>(R.id.et_mobile)?.text?.toString()?.trim() ?: ""

    /**
     * Nothing is requested until the number is sent.
     */
    override fun requestData() {
    }

    /**
     * mobile() is read again here, at send time.
     */
    override fun sendRequest(tag: String, success: (data: LoginModel?) -> Unit, error: () -> Unit) {
        HttpHelper.post("login", object : BaseCallback<LzyResponse<LoginModel>>() {
            override fun onSuccess(response: Response<LzyResponse<LoginModel>>?) {
                success(response?.body()?.data)
            }

            override fun onError(response: Response<LzyResponse<LoginModel>>?) {
                error()
            }
        }, tag, HttpHelper.getDeviceParams().apply { put("mobile", mobile()) })
    }

    override fun setData(data: LoginModel) {
        UserSession.save(data)
        setResult(RESULT_OK)
        finish()
    }
}
