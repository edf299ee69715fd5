/*
 * Paged list of MediaModel in which BaseRefreshFragment drives the paging. sendRequest gets
 * "medias" with getPageParams, the requested page replacing page 1, and passes the response's
 * data, or null, to success. Tapping an item opens WebViewActivity at ad_link when is_ad is 1,
 * else at details_url.
 */
package com.tools.tiantianshouru.ui.fragment

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.tools.tiantianshouru.http.HttpHelper
import com.tools.tiantianshouru.http.callback.BaseCallback
import com.tools.tiantianshouru.model.LzyResponse
import com.tools.tiantianshouru.model.MediaModel
import com.tools.tiantianshouru.ui.activity.WebViewActivity
import com.tools.tiantianshouru.ui.adapter.MediaAdapter

/**
 * The square: media items, a page at a time.
 */
class MediaListFragment : BaseRefreshFragment<List<MediaModel>, MediaModel>() {

    /**
     * The adapter gets this fragment so that its image loads are tied to the page.
     */
    override fun createAdapter(): BaseQuickAdapter<MediaModel, BaseViewHolder> = MediaAdapter(this)

    override fun sendRequest(pageNum: Int, tag: String, success: (data: List<MediaModel>?) -> Unit, error: () -> Unit) {
        HttpHelper.get("medias", object : BaseCallback<LzyResponse<List<MediaModel>>>() {
            override fun onSuccess(response: Response<LzyResponse<List<MediaModel>>>?) {
                success(response?.body()?.data)
            }

            override fun onError(response: Response<LzyResponse<List<MediaModel>>>?) {
                error()
            }
        }, tag, HttpHelper.getPageParams().apply { put("page", pageNum) })
    }

    override fun onItemClickListener(adapter: BaseQuickAdapter<MediaModel, BaseViewHolder>, view: View, position: Int) {
        val media = adapter.getItem(position)
        // mContext is set in BaseFragment.onAttach, so taps are handled only while the fragment is
        // attached.
        WebViewActivity.start(mContext, if (media.is_ad == 1) media.ad_link else media.details_url)
    }

    companion object {
        fun newInstance(): MediaListFragment = MediaListFragment()
    }
}
