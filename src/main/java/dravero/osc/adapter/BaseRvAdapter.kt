/*
 * Base RecyclerView adapter whose rows hold a view binding; subclasses supply onCreateViewHolder
 * and bindRvData, and one optional ItemClickListener receives every row tap.
 */
package dravero.osc.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import dravero.osc.listener.ItemClickListener

class ViewBindingHolder<VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root)

/**
 * 列表适配器基类：设置 mDatas 即刷新列表
 */
abstract class BaseRvAdapter<T, VB : ViewBinding> : RecyclerView.Adapter<ViewBindingHolder<VB>>() {

    /**
     * Replacing the list redraws every row; changing items inside it does not, so callers must
     * notify for those themselves.
     */
    var mDatas: List<T> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var itemClick: ItemClickListener? = null

    fun setItemClick(listener: ItemClickListener) {
        itemClick = listener
    }

    abstract fun bindRvData(holder: ViewBindingHolder<VB>, bindingAdapterPosition: Int, item: T)

    override fun onBindViewHolder(holder: ViewBindingHolder<VB>, position: Int) {
        // The listener gets bindingAdapterPosition read at tap time, not the bound position, so it
        // still matches after rows move; with no listener a tap does nothing.
        holder.itemView.setOnClickListener { itemClick?.onItemClicked(it, holder.bindingAdapterPosition) }
        bindRvData(holder, position, mDatas[position])
    }

    override fun getItemCount(): Int = mDatas.size
}
