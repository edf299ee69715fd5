/*
 * Search list that loads nothing on open. startFlow runs initData and wires the search button,
 * which stores the trimmed keyword and, if it is non-empty, calls onRefresh(true). sendRequest
 * reads the stored keyword, so every page requested after a search carries the latest one.
 */
package com.tools.tiantianshouru.ui.activity

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.tools.tiantianshouru.R
import com.tools.tiantianshouru.http.HttpHelper
import com.tools.tiantianshouru.http.callback.BaseCallback
import com.tools.tiantianshouru.model.LzyResponse
import com.tools.tiantianshouru.model.TaskModel
import com.tools.tiantianshouru.ui.adapter.TaskAdapter

/**
 * Tasks that match a keyword; nothing is searched until one is given.
 */
class SearchActivity : BaseRefreshActivity<List<TaskModel>, TaskModel>() {

    /**
     * Holds the last text read from et_keyword. It is empty until the first search.
     */
    private var keyword = ""

    override fun toolBarLayoutResID(): Int? = R.layout.toolbar_search

    /**
     * Replaces the base startFlow so no request runs on open. bindClickListeners has already run
     * in onCreate.
     */
    override fun startFlow() {
        initData()
        findViewById<View>(R.id.tv_search_go)?.setOnClickListener {
            keyword = findViewById<EditText>(R.id.et_keyword)?.text?.toString()?.trim() ?: ""
            if (keyword.isEmpty()) {
                ToastUtils.showShort(R.string.search_keyword_empty)
            } else {
                onRefresh(true)
            }
        }
    }

    override fun createAdapter(): BaseQuickAdapter<TaskModel, BaseViewHolder> = TaskAdapter()

    override fun sendRequest(page: Int, tag: String, success: (data: List<TaskModel>?) -> Unit, error: () -> Unit) {
        HttpHelper.get("search", object : BaseCallback<LzyResponse<List<TaskModel>>>() {
            override fun onSuccess(response: Response<LzyResponse<List<TaskModel>>>?) {
                success(response?.body()?.data)
            }

            override fun onError(response: Response<LzyResponse<List<TaskModel>>>?) {
                error()
            }
        }, tag, HttpHelper.getPageParams().apply {
            // Replaces the default page 1 from getPageParams with the page asked for.
            put("page", page)
            put("keyword", keyword)
        })
    }

    override fun onItemClickListener(adapter: BaseQuickAdapter<TaskModel, BaseViewHolder>, view: View, position: Int) {
        val task = adapter.getItem(position)
        // is_ad equal to 1 opens ad_link; any other value opens details_url.
        WebViewActivity.start(this, if (task.is_ad == 1) task.ad_link else task.details_url)
    }
}
