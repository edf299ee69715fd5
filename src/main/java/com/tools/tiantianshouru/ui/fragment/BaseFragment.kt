/*
 * Fragment counterpart of BaseActivity. onCreateView nests the child layout in fragment_base and
 * makes the error view retry. onViewCreated hides the state views and then runs initData and
 * requestData. onDestroy cancels OkGo requests by fragmentTag.
 */
package com.tools.tiantianshouru.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lzy.okgo.OkGo
import com.tools.tiantianshouru.R
import me.yokeyword.fragmentation.SupportFragment

/**
 * T is what the page's request gives to setData. The child layout sits in the base layout with the
 * loading and (tappable, retrying) error views; initData and requestData run once the view exists.
 */
abstract class BaseFragment<T> : SupportFragment() {

    /**
     * Valid only after onAttach. Subclasses use it to start screens.
     */
    lateinit var mContext: Context

    open fun childLayoutResID(): Int? = null

    open fun useLoadingLayout(): Boolean = true

    /**
     * Several instances of one class, such as the task pages, get separate tags, so destroying one
     * does not cancel another's requests.
     */
    open fun fragmentTag(): String = javaClass.name + "@" + hashCode()

    abstract fun initData()

    abstract fun sendRequest(tag: String, success: (data: T?) -> Unit, error: () -> Unit)

    abstract fun setData(data: T)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_base, container, false)
        // A null id leaves content_container empty.
        childLayoutResID()?.let { inflater.inflate(it, root.findViewById(R.id.content_container), true) }
        root.findViewById<View>(R.id.error_layout)?.setOnClickListener { requestData() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideLoading()
        initData()
        requestData()
    }

    open fun requestData() {
        if (useLoadingLayout()) showLoading()
        // Unlike BaseActivity, success always hides the state views and failure always shows the
        // error view. useLoadingLayout decides only whether loading shows while the request runs.
        sendRequest(fragmentTag(), { data ->
            hideLoading()
            if (data != null) setData(data)
        }) {
            showError()
        }
    }

    private fun showState(loading: Boolean, error: Boolean) {
        // view?. makes a callback that arrives after the view is destroyed change nothing.
        view?.findViewById<View>(R.id.loading_layout)?.visibility = if (loading) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.error_layout)?.visibility = if (error) View.VISIBLE else View.GONE
    }

    fun showLoading() = showState(loading = true, error = false)

    fun hideLoading() = showState(loading = false, error = false)

    fun showError() = showState(loading = false, error = true)

    override fun onDestroy() {
        // Requests are cancelled only in onDestroy, not onDestroyView, so callbacks can outlive
        // the view.
        OkGo.getInstance().cancelTag(fragmentTag())
        super.onDestroy()
    }
}
