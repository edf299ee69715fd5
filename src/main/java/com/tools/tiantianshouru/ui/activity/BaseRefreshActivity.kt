/*
 * Drives a paged list screen on top of BaseActivity. initData builds the subclass adapter,
 * attaches it to the RecyclerView and hooks SmartRefreshLayout's pull-to-refresh and load-more
 * gestures to requestData. requestData passes the current pageNum to the subclass's sendRequest,
 * and on success setAdapter either replaces or appends rows and advances the page. pageNum and
 * useLoadingLayout are shared by all these paths, and initData must run before any header, footer
 * or data call because adapter is lateinit.
 */
package com.tools.tiantianshouru.ui.activity

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tools.tiantianshouru.R
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * T is the whole response for one page and must be a List whose elements are K, or setAdapter logs
 * an error and shows nothing.
 */
abstract class BaseRefreshActivity<T, K> : BaseActivity<T>() {
    /**
     * Page number the next request will send. It is reset to 1 on refresh and raised only after a
     * full page arrives.
     */
    private var pageNum = 1
    /**
     * When true, the full-screen loading, content and error states are used. Gesture-driven loads
     * set it to false so the list stays visible.
     */
    private var useLoadingLayout = true
    lateinit var adapter: BaseQuickAdapter<K, BaseViewHolder>
    open fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)
    abstract fun createAdapter(): BaseQuickAdapter<K, BaseViewHolder>
    /**
     * Implementations are expected to call exactly one of success or error so that the refresh
     * indicators get finished.
     */
    abstract fun sendRequest(page: Int, tag: String, success: (data: T?) -> Unit, error: () -> Unit)
    abstract fun onItemClickListener(adapter: BaseQuickAdapter<K, BaseViewHolder>, view: View, position: Int)
    override fun childLayoutResID(): Int? {
        return R.layout.refresh_layout
    }

    override fun initData() {
        useLoadingLayout = true
        adapter = createAdapter()
        findViewById<RecyclerView>(R.id.rv)?.apply {
            layoutManager = createLayoutManager()
            adapter = this@BaseRefreshActivity.adapter
        }
        // Refresh restarts at page 1. Load more reuses pageNum, which setAdapter has already
        // advanced after the last full page.
        findViewById<SmartRefreshLayout>(R.id.srl)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                useLoadingLayout = false
                requestData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                useLoadingLayout = false
                requestData()
            }

        })
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                onItemClickListener(adapter as BaseQuickAdapter<K, BaseViewHolder>, view, position)
            }

        })
    }

    override fun requestData() {
        // Gesture loads call showContent instead of showLoading, so the rows stay on screen while
        // the spinner runs.
        if (useLoadingLayout()) showLoading() else showContent()
        sendRequest(pageNum, okTag, {
            if (useLoadingLayout()) showContent()
            setAdapter(it)
        }) {
            if (useLoadingLayout()) showError()
            findViewById<SmartRefreshLayout>(R.id.srl)?.apply {
                if (isRefreshing) {
                    finishRefresh()
                }
                if (isLoading) {
                    finishLoadMore()
                }
            }
        }
    }

    /**
     * The page-less overload does nothing. Requests go through the paged sendRequest called from
     * requestData.
     */
    override fun sendRequest(tag: String, success: (data: T?) -> Unit, error: () -> Unit) {

    }

    override fun setData(data: T) {

    }

    override fun useLoadingLayout(): Boolean {
        return useLoadingLayout
    }

    open fun isUseEmpty(): Boolean {
        return true
    }

    /**
     * The empty layout is installed at most once. The adapter shows it only while the list has no
     * rows.
     */
    private fun setEmptyView() {
        if (isUseEmpty()) {
            if (adapter.hasEmptyView().not()) {
                adapter.setEmptyView(R.layout.empty_layout)
            }
        }
    }

    fun addHeaderView(layoutId: Int, index: Int = 0, orientation: Int = LinearLayout.VERTICAL) {
        val headerView = View.inflate(this, layoutId, null)
        adapter.addHeaderView(headerView, index, orientation)
    }

    fun addHeaderView(v: View, index: Int = 0, orientation: Int = LinearLayout.VERTICAL) {
        adapter.addHeaderView(v, index, orientation)
    }

    fun addFooterView(layoutId: Int, index: Int = 0, orientation: Int = LinearLayout.VERTICAL) {
        val footerView = View.inflate(this, layoutId, null)
        adapter.addFooterView(footerView, index, orientation)
    }

    /**
     * A full-screen load always replaces the rows and clears any earlier no-more-data state.
     * Otherwise the active indicator decides: refreshing replaces, loading appends. With neither
     * active, pageNum decides, so pageNum 3 appends and pageNum 1 replaces.
     */
    private fun setAdapter(data: T?) {
        try {
            // The generic K is erased, so this cast fails only when T is not a List; null data
            // counts as an empty page. Failures are logged, not thrown.
            val list = (data ?: emptyList<K>()) as List<K>
            if (useLoadingLayout) {
                adapter.setList(list)
                findViewById<SmartRefreshLayout>(R.id.srl)?.setNoMoreData(false)
            } else {
                val srl = findViewById<SmartRefreshLayout>(R.id.srl)
                if (srl != null && srl.isRefreshing) {
                    findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh()
                    adapter.setList(list)
                } else {
                    if (srl != null && srl.isLoading) {
                        findViewById<SmartRefreshLayout>(R.id.srl)?.finishLoadMore()
                        adapter.addData(list)
                    } else {
                        if (pageNum > 1) {
                            findViewById<SmartRefreshLayout>(R.id.srl)?.finishLoadMore()
                            adapter.addData(list)
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.srl)?.finishRefresh()
                            adapter.setList(list)
                        }
                    }
                }
            }
            // Pages with fewer than 10 items leave pageNum unchanged. For example, page 1
            // returning 10 items moves pageNum to 2, while 7 items keeps it at 1.
            if (list.size < 10) {
                //设置没有更多数据不再加载
                findViewById<SmartRefreshLayout>(R.id.srl)?.finishLoadMoreWithNoMoreData()
            } else {
                pageNum++
            }
            setEmptyView()
        } catch (e: Exception) {
            // Any exception in the block, including adapter errors, is only logged under okTag.
            LogUtils.e(okTag, "泛型K必须为泛型T的元素,泛型T在刷新界面必须指定为列表")
        }

    }

    /**
     * By default the list stays visible and the spinner logic applies. Passing true shows the
     * loading view and replaces the whole list with page 1.
     */
    fun onRefresh(loading: Boolean = false) {
        pageNum = 1
        useLoadingLayout = loading
        requestData()
    }
}
