/*
 * Adds a token-based Authorization header, a timestamp in seconds and a signature to each request
 * as it starts; successful responses are ignored.
 */
package com.tools.tiantianshouru.ui.activity

import com.lzy.okgo.request.base.Request
import com.tools.tiantianshouru.http.HttpHelper
import com.tools.tiantianshouru.http.callback.BaseCallback
import com.tools.tiantianshouru.model.SimpleResponse
import com.lzy.okgo.model.Response

/**
 * Auth回调
 */
class AuthRequestCallback(private val token: String) : BaseCallback<SimpleResponse>() {
    override fun onSuccess(response: Response<SimpleResponse>?) {

    }

    override fun onStart(request: Request<SimpleResponse, out Request<Any, Request<*, *>>>?) {
        val timestamp = System.currentTimeMillis() / 1000
        // The timestamp is added before the signature is computed, so the signature covers it
        // along with the other URL parameters.
        request?.headers("Authorization", token)
            ?.params("timestamp", timestamp)
            ?.params("sign", HttpHelper.getSignParams(request.params.urlParamsMap))
    }
}
