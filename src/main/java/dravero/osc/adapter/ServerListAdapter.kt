/*
 * Shows each server entry as a list row with its city, a coloured status label, and an optional
 * check mark whose image follows the item's checked flag.
 */
package dravero.osc.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dravero.osc.R
import dravero.osc.bean.ServiceItemBean
import dravero.osc.databinding.ServerItemLayoutBinding

/**
 * isShowCheckBox is mutable and read at bind time, so changing it only affects rows bound after
 * the change.
 */
class ServerListAdapter(
    var isShowCheckBox: Boolean = false,
) : BaseRvAdapter<ServiceItemBean, ServerItemLayoutBinding>() {

    override fun bindRvData(
        holder: ViewBindingHolder<ServerItemLayoutBinding>,
        bindingAdapterPosition: Int,
        item: ServiceItemBean,
    ) {
        holder.binding.tvServerName.text = item.city
        // Only the exact string "1" counts as running (green); any other status value, including a
        // missing one, gets the maintenance label in red.
        holder.binding.tvServerStatus.text = if (item.status == "1") "运行中" else "维护中"
        holder.binding.tvServerStatus.setTextColor(if (item.status == "1") Color.parseColor("#359B52") else Color.parseColor("#d81e06"))
        holder.binding.checkbox.visibility = if (isShowCheckBox) View.VISIBLE else View.GONE
        holder.binding.checkbox.setImageResource(if (item.checked) R.drawable.img_checked_ip else R.drawable.img_unchecked_ip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<ServerItemLayoutBinding> {
        // Passing false inflates the row with the parent's layout params but without attaching it,
        // leaving that to the RecyclerView.
        return ViewBindingHolder(
            ServerItemLayoutBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            )
        )
    }
}
