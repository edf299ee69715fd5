/*
 * Base fragment for a paged list with pull-to-refresh and load-more. initData builds the adapter,
 * attaches it and a layout manager to the RecyclerView, and sends the refresh layout's refresh and
 * load-more gestures to requestData. requestData shows or hides the loading layout, then calls the
 * subclass's paged sendRequest. On success setAdapter replaces or appends rows and advances
 * pageNum; on failure the running refresh or load-more animation is closed. initData must run
 * before requestData or any helper that touches adapter, since adapter is lateinit.
 */
package com.tools.tiantianshouru.ui.fragment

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

abstract class BaseRefreshFragment<T : Any?, K> : BaseFragment<T>() {
    /**
     * 页码
     */
    protected var pageNum = 1

    /**
     * 列表适配器
     */
    protected lateinit var adapter: BaseQuickAdapter<K, BaseViewHolder>

    /**
     * 是否使用加载布局
     */
    protected var useLoadingLayout = true

    /**
     * Returns the field itself, so when a gesture or onRefresh switches it off, the loading-layout
     * checks in requestData see that change.
     */
    override fun useLoadingLayout(): Boolean {
        return useLoadingLayout
    }

    override fun childLayoutResID(): Int? = R.layout.refresh_layout

    override fun setData(data: T) {
    }

    /**
     * Left empty because requestData calls the paged overload declared below instead.
     */
    override fun sendRequest(tag: String, success: (data: T?) -> Unit, error: () -> Unit) {

    }

    override fun initData() {
        // Each init starts with the full-screen loading layout for the first request.
        useLoadingLayout = true
        adapter = createAdapter()

        view?.findViewById<RecyclerView>(R.id.rv)?.apply {
            layoutManager = this@BaseRefreshFragment.setLayoutManager()
            adapter = this@BaseRefreshFragment.adapter
        }
        view?.findViewById<SmartRefreshLayout>(R.id.srl)?.apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                // 下拉刷新
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // A refresh restarts at page 1. A load-more keeps pageNum, which setAdapter
                    // already advanced after the last full page.
                    pageNum = 1
                    useLoadingLayout = false
                    requestData()
                }

                // 上拉加载更多
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    useLoadingLayout = false
                    requestData()
                }
            })
        }
        // Casts back to the K-typed adapter so subclasses get their row type.
        adapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            onItemClickListener(
                adapter as BaseQuickAdapter<K, BaseViewHolder>,
                view,
                position
            )
        })
    }

    override fun requestData() {
        if (useLoadingLayout()) {
            showLoading()
        } else {
            hideLoading()
        }
        // The current pageNum is sent. It only grows in setAdapter, after a page of at least 10
        // items arrives.
        sendRequest(pageNum, fragmentTag(), { data ->
            if (useLoadingLayout()) {
                hideLoading()
            }
            setAdapter(data)
        }, {
            if (useLoadingLayout()) {
                showError()
            }
            // pageNum is left unchanged on error, so a repeated load-more asks for the same page
            // again.
            view?.findViewById<SmartRefreshLayout>(R.id.srl)
                ?.apply {
                    if (isRefreshing) {
                        finishRefresh()
                    }
                    if (isLoading) {
                        finishLoadMore()
                    }
                }
        })
    }

    abstract fun sendRequest(pageNum: Int, tag: String, success: (data: T?) -> Unit, error: () -> Unit)

    abstract fun onItemClickListener(adapter: BaseQuickAdapter<K, BaseViewHolder>, view: View, position: Int)

    /**
     * 创建适配器
     */
    abstract fun createAdapter(): BaseQuickAdapter<K, BaseViewHolder>

    /**
     * 创建布局管理器
     */
    open fun setLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(mContext)
    }


    /**
     * 设置分页数据
     */
    private fun setAdapter(data: T?) {
        try {
            // Only the List type is checked at run time, not K; a null result counts as an empty
            // page.
            val list = (data ?: emptyList<K>()) as List<K>
            // While the loading layout is in use, as on the first load or onRefresh(true), the
            // result always replaces the rows.
            if (useLoadingLayout) {
                adapter.setList(list)
            } else {

                // A running refresh animation means replace and a running load-more means append.
                // With neither running, as after onRefresh(false), pageNum decides: above 1
                // appends, otherwise the rows are replaced.
                if (view?.findViewById<SmartRefreshLayout>(R.id.srl)
                        ?.isRefreshing == true
                ) {
                    view?.findViewById<SmartRefreshLayout>(R.id.srl)
                        ?.apply {
                            finishRefresh()
                        }

                    adapter.setList(list)
                } else if (view?.findViewById<SmartRefreshLayout>(R.id.srl)
                        ?.isLoading == true
                ) {
                    view?.findViewById<SmartRefreshLayout>(R.id.srl)
                        ?.apply {
                            finishLoadMore()
                        }

                    adapter.addData(list)
                } else if (pageNum > 1) {
                    view?.findViewById<SmartRefreshLayout>(R.id.srl)
                        ?.apply {
                            finishLoadMore()
                        }
                    adapter.addData(list)
                } else {
                    view?.findViewById<SmartRefreshLayout>(R.id.srl)
                        ?.apply {
                            finishRefresh()
                        }
                    adapter.setList(list)
                }
            }
            // Fewer than 10 items counts as the last page. For example, 7 rows closes load-more
            // with no more data and keeps pageNum, while 10 rows on page 1 moves pageNum to 2.
            if (list.size < 10) {
                //已达到末尾
                view?.findViewById<SmartRefreshLayout>(R.id.srl)
                    ?.apply {
                        finishLoadMoreWithNoMoreData()
                    }
            } else pageNum++
            setEmptyView()
        } catch (e: Exception) {
            // Any exception thrown in the block above, such as a result that is not a List, is
            // only logged under the fragment tag.
            LogUtils.e(
                fragmentTag(), "泛型K必须为泛型T的元素,泛型T在刷新界面必须指定为列表"
            )
        }
    }

    /**
     * 填充空界面
     */
    private fun setEmptyView() {
        if (isUseEmpty()) {
            // The empty layout is set only once; the adapter shows it whenever there are no rows.
            if (!adapter.hasEmptyView()) {
                adapter.setEmptyView(R.layout.empty_layout)
            }
        }
    }

    /**
     * 是否使用空界面布局
     */
    open fun isUseEmpty(): Boolean {
        return true
    }

    /**
     * 主动调用刷新
     */
    fun onRefresh(useLoading: Boolean = false) {
        // With the default false, the current rows stay visible, and the result replaces them
        // because pageNum is 1.
        pageNum = 1
        useLoadingLayout = useLoading
        requestData()
    }

    /**
     * 额外添加底部view
     */
    fun addFooterView(
        layoutId: Int, index: Int = 0, orientation: Int = LinearLayout.VERTICAL
    ) {
        // Inflated with no parent, so the header or footer adopts the layout params the adapter
        // gives it.
        val footer = View.inflate(context, layoutId, null)
        adapter.addFooterView(footer, index, orientation)
    }

    /**
     * 额外添加顶部view
     */
    fun addHeaderView(
        layoutId: Int, index: Int = 0, orientation: Int = LinearLayout.VERTICAL
    ) {
        val header = View.inflate(context, layoutId, null)
        adapter.addHeaderView(header, index, orientation)
    }

    /**
     * 额外添加顶部view
     */
    fun addHeaderView(v: View, index: Int = 0, orientation: Int = LinearLayout.VERTICAL) {
        // Adds a view the caller has already built and configured.
        adapter.addHeaderView(v, index, orientation)
    }
}
