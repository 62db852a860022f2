/*
 * Lets the user pick which launchable apps go through the VPN, and saves the choice as a set of
 * package names under ALLOWED_APPS. onCreate loads the saved set and builds one AppItem per
 * launcher package, ticked when its package is in that set. It shows them in a RecyclerView under
 * a confirm text, both built in code. Taps flip AppItem.checked inside the adapter's own list, so
 * that list holds the pending choice until onViewClick reads the ticked items back, writes them
 * and closes the screen.
 */
package dravero.osc.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dravero.osc.R
import dravero.osc.adapter.BaseRvAdapter
import dravero.osc.adapter.ViewBindingHolder
import dravero.osc.databinding.ServerItemLayoutBinding
import dravero.osc.listener.ItemClickListener
import dravero.osc.preference.OscPreference.ALLOWED_APPS
import dravero.osc.preference.accessor.getSetPrefValue
import dravero.osc.preference.accessor.setSetPrefValue

/**
 * One row per package; checked starts from the saved set and changes in place on each tap.
 */
private class AppItem(val name: String, val packageName: String, var checked: Boolean)

/** Rows of launchable apps; tapping a row ticks or unticks it. */
private class AppListAdapter : BaseRvAdapter<AppItem, ServerItemLayoutBinding>(), ItemClickListener {
    /**
     * The adapter is its own click listener, so BaseRvAdapter sends every row tap to
     * onItemClicked.
     */
    init {
        setItemClick(this)
    }

    override fun onItemClicked(v: View?, position: Int) {
        // The item in mDatas is changed itself, not a copy, which is what lets onViewClick read
        // the choice back; notifyItemChanged rebinds only this row so its tick image updates.
        mDatas[position].checked = !mDatas[position].checked
        notifyItemChanged(position)
    }

    override fun bindRvData(holder: ViewBindingHolder<ServerItemLayoutBinding>, bindingAdapterPosition: Int, item: AppItem) {
        holder.binding.tvServerName.text = item.name
        holder.binding.checkbox.setImageResource(if (item.checked) R.drawable.img_checked_ip else R.drawable.img_unchecked_ip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewBindingHolder(ServerItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false))
}

/** Type 1: picks the apps that use the VPN (none ticked: every app does). */
class BlankActivity : AppCompatActivity() {

    private val adapter = AppListAdapter()
    internal lateinit var list: RecyclerView
    internal lateinit var confirm: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val saved = getSetPrefValue(ALLOWED_APPS, PreferenceManager.getDefaultSharedPreferences(this))
        // One item per package, since an app with several launcher activities would otherwise show
        // twice; labels are loaded once here and the list is sorted by them.
        adapter.mDatas = packageManager
            .queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .distinctBy { it.activityInfo.packageName }
            .map { AppItem(it.loadLabel(packageManager).toString(), it.activityInfo.packageName, it.activityInfo.packageName in saved) }
            .sortedBy { it.name }
        confirm = TextView(this)
        confirm.text = "确定"
        confirm.setPadding(40, 40, 40, 40)
        confirm.setOnClickListener(ActivityViewClickListener(this, 3))
        list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(confirm)
        root.addView(list)
        setContentView(root)
    }

    companion object {
        @JvmStatic
        fun onViewClick(activity: BlankActivity, view: View) {
            with(activity) {
                // Only listed packages are written, so a saved package that is no longer a
                // launcher app drops out of the set; ticking nothing saves an empty set.
                val checked = adapter.mDatas.filter { it.checked }.map { it.packageName }.toSet()
                setSetPrefValue(checked, ALLOWED_APPS, PreferenceManager.getDefaultSharedPreferences(this))
                finish()
            }
        }
    }
}
