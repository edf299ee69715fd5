/*
 * Binds a TaskModel to item_task. Remuneration and unit are joined, with a null part shown as
 * nothing: "5" and null give "5". The join count goes through TextFormatter into join_count.
 */
package com.tools.tiantianshouru.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tools.tiantianshouru.R
import com.tools.tiantianshouru.model.TaskModel
import app.helper.TextFormatter

class TaskAdapter : BaseQuickAdapter<TaskModel, BaseViewHolder>(R.layout.item_task) {
    override fun convert(holder: BaseViewHolder, item: TaskModel) {
        holder.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_remuneration, (item.remuneration ?: "") + (item.unit ?: ""))
            .setText(R.id.tv_join, context.getString(R.string.join_count, TextFormatter.formatCount(item.join_number)))
    }
}
