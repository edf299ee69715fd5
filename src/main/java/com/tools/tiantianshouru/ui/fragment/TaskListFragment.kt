/*
 * Paged task list for one category, whose id comes from the arguments newInstance sets.
 * requireArguments throws if the fragment was built another way. Loading waits on located. Each
 * request sends page, category_id and the city AppConfig.location holds at that moment.
 */
package com.tools.tiantianshouru.ui.fragment

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.tools.tiantianshouru.http.HttpHelper
import com.tools.tiantianshouru.http.callback.BaseCallback
import com.tools.tiantianshouru.model.LzyResponse
import com.tools.tiantianshouru.model.ObjMessage
import com.tools.tiantianshouru.model.TaskModel
import com.tools.tiantianshouru.ui.activity.WebViewActivity
import com.tools.tiantianshouru.ui.adapter.TaskAdapter
import app.helper.AppConfig
import app.helper.EventBusHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The tasks of one category; the first load waits for the home page's location message. The message
 * is sticky, so a page that the pager makes only after it was posted still gets it when it registers.
 */
class TaskListFragment : BaseRefreshFragment<List<TaskModel>, TaskModel>() {

    /**
     * Becomes true with the first location message and stays true for the page's life.
     */
    private var located = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering in onCreate, before any view exists, lets a message that arrives first set
        // located while view is null. onViewCreated's requestData then does the first load.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        // Unregistering only in onDestroy means a message that arrives while the view is gone just
        // sets located.
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessage(message: ObjMessage) {
        if (message.tag == EventBusHelper.KIND_LOCATION) {
            located = true
            // When the view exists, the message starts a fresh load. Messages with any other tag
            // are ignored.
            if (view != null) onRefresh(true)
        }
    }

    override fun requestData() {
        // The base error view's retry also passes through here, so it does nothing until located
        // is set.
        if (located) super.requestData()
    }

    override fun createAdapter(): BaseQuickAdapter<TaskModel, BaseViewHolder> = TaskAdapter()

    override fun sendRequest(pageNum: Int, tag: String, success: (data: List<TaskModel>?) -> Unit, error: () -> Unit) {
        HttpHelper.get("tasks", object : BaseCallback<LzyResponse<List<TaskModel>>>() {
            override fun onSuccess(response: Response<LzyResponse<List<TaskModel>>>?) {
                success(response?.body()?.data)
            }

            override fun onError(response: Response<LzyResponse<List<TaskModel>>>?) {
                error()
            }
        }, tag, HttpHelper.getPageParams().apply {
            put("page", pageNum)
            // Throws when the fragment has no arguments.
            put("category_id", requireArguments().getInt(ARG_CATEGORY))
            put("city", AppConfig.location.city)
        })
    }

    override fun onItemClickListener(adapter: BaseQuickAdapter<TaskModel, BaseViewHolder>, view: View, position: Int) {
        val task = adapter.getItem(position)
        // is_ad equal to 1 opens ad_link; any other value opens details_url.
        WebViewActivity.start(mContext, if (task.is_ad == 1) task.ad_link else task.details_url)
    }

    companion object {
        private const val ARG_CATEGORY = "category_id"

        fun newInstance(categoryId: Int): TaskListFragment {
            // The category id travels in the arguments, which is what sendRequest reads.
            return TaskListFragment().apply { arguments = Bundle().apply { putInt(ARG_CATEGORY, categoryId) } }
        }
    }
}
