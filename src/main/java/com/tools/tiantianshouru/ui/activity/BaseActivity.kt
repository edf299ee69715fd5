/*
 * onCreate picks the layout and then runs resetLoading, bindClickListeners and startFlow in that
 * order. requestData wraps the subclass's sendRequest with the loading, content and error views.
 * Every request goes out under getRequestTag, so onDestroy can cancel the screen's outstanding
 * requests through OkGo. Subclasses turn parts off through the open hooks, such as no loading
 * layout, no toolbar or their own startFlow.
 */
package com.tools.tiantianshouru.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lzy.okgo.OkGo
import com.tools.tiantianshouru.R
import me.yokeyword.fragmentation.SupportActivity

/**
 * T is what the screen's request gives to setData. The default flow loads the layout (toolbar and
 * child layout in the base layout, unless getLayoutResId gives a whole one), runs initData and
 * requestData, and shows loading, then content or a tappable error that retries.
 */
abstract class BaseActivity<T> : SupportActivity() {

    /**
     * Class name plus hashCode, so two open instances of the same screen normally get different
     * tags and one closing does not cancel the other's requests.
     */
    val okTag: String by lazy { javaClass.name + "@" + hashCode() }

    /**
     * An override must return the same tag for the screen's whole life, because onDestroy cancels
     * by whatever it returns then.
     */
    open fun getRequestTag(): String = okTag

    /**
     * A non-null id replaces activity_base entirely; the toolbar and child hooks are then skipped,
     * and the state views work only if that layout has their ids.
     */
    open fun getLayoutResId(): Int? = null

    open fun childLayoutResID(): Int? = null

    open fun toolBarLayoutResID(): Int? = R.layout.toolbar_layout

    open fun useLoadingLayout(): Boolean = true

    abstract fun initData()

    abstract fun sendRequest(tag: String, success: (data: T?) -> Unit, error: () -> Unit)

    abstract fun setData(data: T)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutResId = getLayoutResId()
        if (layoutResId != null) {
            setContentView(layoutResId)
        } else {
            setContentView(R.layout.activity_base)
            toolBarLayoutResID()?.let {
                // The toolbar is attached into toolbar_container. If it has no tv_back view, no
                // back handler is set.
                LayoutInflater.from(this).inflate(it, findViewById<ViewGroup>(R.id.toolbar_container), true)
                findViewById<View>(R.id.tv_back)?.setOnClickListener { onBackPressedSupport() }
            }
            childLayoutResID()?.let {
                LayoutInflater.from(this).inflate(it, findViewById<ViewGroup>(R.id.content_container), true)
            }
        }
        // Begins from the content state, with loading and error hidden, before any request runs.
        resetLoading()
        bindClickListeners()
        // This runs last, so the layout and the retry listener are in place before initData and
        // the first request.
        startFlow()
    }

    open fun startFlow() {
        initData()
        requestData()
    }

    open fun requestData() {
        if (useLoadingLayout()) showLoading()
        // On success the state views are hidden before setData, and null data leaves the content
        // as it is. With useLoadingLayout false neither callback touches the state views, so the
        // subclass must show failures itself.
        sendRequest(getRequestTag(), { data ->
            if (useLoadingLayout()) showContent()
            if (data != null) setData(data)
        }) {
            if (useLoadingLayout()) showError()
        }
    }

    open fun bindClickListeners() {
        // Tapping the error view reruns requestData. Layouts without the view skip this.
        findViewById<View>(R.id.error_layout)?.setOnClickListener { requestData() }
    }

    open fun resetLoading() {
        showContent()
    }

    private fun showState(loading: Boolean, error: Boolean) {
        findViewById<View>(R.id.loading_layout)?.visibility = if (loading) View.VISIBLE else View.GONE
        findViewById<View>(R.id.error_layout)?.visibility = if (error) View.VISIBLE else View.GONE
    }

    fun showLoading() = showState(loading = true, error = false)

    fun showContent() = showState(loading = false, error = false)

    fun showError() = showState(loading = false, error = true)

    /**
     * For screens with their own layout: request_layout covers the screen while a request runs.
     */
    fun showRequestLoading() {
        findViewById<View>(R.id.request_layout)?.visibility = View.VISIBLE
        findViewById<View>(R.id.request_error_layout)?.visibility = View.GONE
    }

    /**
     * Unlike showRequestLoading, this also repaints request_layout with colorRes.
     */
    fun showRequestError(colorRes: Int) {
        findViewById<View>(R.id.request_layout)?.apply {
            visibility = View.VISIBLE
            setBackgroundColor(ContextCompat.getColor(this@BaseActivity, colorRes))
        }
        findViewById<View>(R.id.request_error_layout)?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Cancels the requests tagged for this screen so their callbacks do not reach a destroyed
        // activity.
        OkGo.getInstance().cancelTag(getRequestTag())
        super.onDestroy()
    }
}
