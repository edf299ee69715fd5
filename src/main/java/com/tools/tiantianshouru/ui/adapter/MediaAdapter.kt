/*
 * Binds each MediaModel to item_media. The title and nickname are set, and the join count is
 * formatted by TextFormatter into the join_count string. The picture goes through
 * ImageLoader.loadFragment with the fragment given at construction, R.drawable.ic_square and 8.
 */
package com.tools.tiantianshouru.ui.adapter

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tools.tiantianshouru.R
import com.tools.tiantianshouru.model.MediaModel
import app.helper.ImageLoader
import app.helper.TextFormatter

class MediaAdapter(private val fragment: Fragment) : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_media) {
    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        holder.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_nickname, item.nickname)
            .setText(R.id.tv_join, context.getString(R.string.join_count, TextFormatter.formatCount(item.join_number)))
        // Passing the owning fragment ties each image load to that fragment, not to the adapter's
        // context.
        ImageLoader.loadFragment(fragment, item.picture, R.drawable.ic_square, 8, holder.getView<ImageView>(R.id.iv_picture))
    }
}
