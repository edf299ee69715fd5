package com.tools.tiantianshouru.http.callback

import com.google.gson.Gson
import com.lzy.okgo.callback.AbsCallback
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Turns the JSON body into T, the type argument the subclass gives.
 */
abstract class BaseCallback<T> : AbsCallback<T>() {

    private val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    @Suppress("UNCHECKED_CAST")
    override fun convertResponse(response: okhttp3.Response): T {
        return gson.fromJson<Any>(response.body!!.string(), type) as T
    }

    companion object {
        private val gson = Gson()
    }
}
