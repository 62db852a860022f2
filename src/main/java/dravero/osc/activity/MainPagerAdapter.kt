/*
 * Turns the two sections already inflated in activity_main into the two pages of the ViewPager2
 * with the id pager. The constructor takes both sections out of the activity's layout. Each page
 * is an empty full-size FrameLayout, and binding moves the section for that position into it. The
 * same two views are reused, never inflated again, so their state and listeners carry over.
 */
package dravero.osc.activity

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import dravero.osc.R

/**
 * 首页的两页：HOME 与 SETTING，显示 activity_main 中的 ll_home 与 ll_setting
 */
class MainPagerAdapter(activity: MainActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The order fixes the positions: 0 is the home section, 1 the settings section. The activity's
     * content view must already be set when this is built.
     */
    private val pages = listOf<ViewGroup>(activity.findViewById(R.id.ll_home)!!, activity.findViewById(R.id.ll_setting)!!)

    init {
        // Taken out of activity_main at once, so that only the pager shows them.
        pages.forEach { (it.parent as ViewGroup).removeView(it) }
        // Both pages stay bound, so the settings part lives on while HOME shows.
        activity.findViewById<ViewPager2>(R.id.pager)!!.offscreenPageLimit = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val page = FrameLayout(parent.context)
        page.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return object : RecyclerView.ViewHolder(page) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val page = holder.itemView as ViewGroup
        // A view can have only one parent, so the section is detached from whatever holds it
        // before it is added here; removeAllViews clears what this page showed before.
        val part = pages[position]
        (part.parent as? ViewGroup)?.removeView(part)
        page.removeAllViews()
        page.addView(part)
    }

    override fun getItemCount(): Int = pages.size
}
