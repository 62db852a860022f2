/*
 * Loads a server list from the API, shows it in a RecyclerView and hands the user's choice back to
 * the caller as an activity result. The stored flag hunboCb picks the mode. With it off, tapping
 * an entry returns that one entry as JSON. With it on, only entries whose city lacks "混拨" are
 * shown, each with a checkbox and a select-all box, and commit returns the ticked entries as a
 * JSON array. That array is also stored in checkedIpsJson, so those entries start ticked on the
 * next load. The adapter's mDatas is switched between list, canCheckList and search results that
 * share the same bean objects, so a checked flag set in any view stays visible in canCheckList.
 */
package dravero.osc.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import dravero.osc.R
import dravero.osc.adapter.ServerListAdapter
import dravero.osc.bean.ServiceItemBean
import dravero.osc.databinding.ActivityServerListBinding
import dravero.osc.http.BaseResponse
import dravero.osc.http.getApiService
import dravero.osc.listener.ItemClickListener
import dravero.osc.utils.SharePreferenceUtils
import dravero.osc.utils.StatusBarColorUtil
import dravero.osc.widget.ProgressDialog

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServerListActivity : AppCompatActivity() {

    internal lateinit var binding: ActivityServerListBinding
    internal val mAdapter: ServerListAdapter by lazy {
        ServerListAdapter()
    }

    private val mLinearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this)
    }

    /**
     * These three values are read and written through the SharePreferenceUtils delegate under the
     * shown keys, with false, "" and 0 as defaults.
     */
    internal var hunboCb: Boolean by SharePreferenceUtils("is_hun_bo", false)
    internal var checkedIpsJson: String by SharePreferenceUtils("checked_ips", "")
    internal var lastPosition: Int by SharePreferenceUtils("last_position", 0)

    /**
     * list holds every entry from the latest response, and canCheckList holds the subset that can
     * be ticked in multi-select mode.
     */
    public var list: MutableList<ServiceItemBean> = mutableListOf()
    public var canCheckList: MutableList<ServiceItemBean> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityServerListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        StatusBarColorUtil.setStatusBarColor(this, R.color.white)
        StatusBarColorUtil.StatusBarLightMode(this)
        initView()
        // Without a connection no request is made, and only the error view shows until something
        // calls reloadServerList.
        if (NetworkUtils.isConnected()) {
            binding.tvError.visibility = View.GONE
            binding.recServerView.visibility = View.VISIBLE
            getIpDataList()
        } else {
            binding.recServerView.visibility = View.GONE
            binding.tvError.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mLinearLayoutManager != null) {
            // Records the top visible row so the next load can scroll back to it.
            lastPosition = mLinearLayoutManager.findFirstVisibleItemPosition()
        }
    }

    internal fun initCbAllView() {
        // 全选/取消全选
        binding.cbAll.setOnCheckedChangeListener(ServerListCheckedChangeListener(this, 1))
    }

    /**
     * 获取ip列表
     */
    private fun getIpDataList() {
        ProgressDialog.show(this, "获取中")
        @Suppress("UNCHECKED_CAST")
        (getApiService().getServiceList() as Call<BaseResponse<MutableList<ServiceItemBean>>>).enqueue(object : Callback<BaseResponse<MutableList<ServiceItemBean>>> {
            override fun onFailure(call: Call<BaseResponse<MutableList<ServiceItemBean>>>, t: Throwable) {
                ProgressDialog.hideDialog(this@ServerListActivity)
                binding.recServerView.visibility = View.GONE
                binding.tvError.visibility = View.VISIBLE
            }

            override fun onResponse(
                call: Call<BaseResponse<MutableList<ServiceItemBean>>>,
                response: Response<BaseResponse<MutableList<ServiceItemBean>>>
            ) {
                ProgressDialog.hideDialog(this@ServerListActivity)
                binding.tvError.visibility = View.GONE
                binding.recServerView.visibility = View.VISIBLE
                // An error status or a body without data is shown as a failed load.
                list = response.body()?.data ?: return onFailure(call, IllegalStateException("no data"))
                for (bean in list) {
                    // A null city throws NullPointerException here.
                    if (!bean.city!!.contains("混拨")) {
                        canCheckList.add(bean)
                    }
                }
                // 设置已选中
                if (checkedIpsJson.isNotEmpty()) {
                    val type = object : TypeToken<MutableList<ServiceItemBean>>() {

                    }.type
                    val checkIps = Gson().fromJson<MutableList<ServiceItemBean>>(checkedIpsJson, type)
                    if (checkIps != null) {
                        for (newBean in checkIps) {
                            for ((index, oldBean) in canCheckList.withIndex()) {
                                if (TextUtils.equals(newBean.address, oldBean.address)) {
                                    oldBean.checked = true
                                    canCheckList[index] = oldBean
                                }
                            }
                        }
                        // Select-all is ticked only when every selectable entry is ticked.
                        if (canCheckList.all { it.checked }) {
                            // The listener is detached so this programmatic tick does not reach
                            // the select-all listener, and is then reattached.
                            binding.cbAll.setOnCheckedChangeListener(null)
                            binding.cbAll.isChecked = true
                            initCbAllView()
                        }
                    }
                }
                if (hunboCb) {
                    mAdapter.mDatas = canCheckList
                } else {
                    mAdapter.mDatas = list
                }
                // For example, a saved lastPosition of 12 puts row 12 at the top with zero offset;
                // 0 leaves the list at its start.
                if (lastPosition > 0) {
                    val layoutmanager = binding.recServerView.layoutManager as LinearLayoutManager
                    layoutmanager.scrollToPositionWithOffset(lastPosition, 0)
                }
            }
        })
    }

    private fun initView() {
        binding.recServerView.layoutManager = mLinearLayoutManager
        binding.recServerView.adapter = mAdapter
        mAdapter.setItemClick(object : ItemClickListener {
            override fun onItemClicked(v: View?, position: Int) {
                // The position indexes whatever list the adapter shows (after a search, the filtered
                // list), so canCheckList is written at the bean's own place.
                val bean = mAdapter.mDatas[position]
                // Entries with status "0" cannot be picked or ticked by a tap.
                if (bean.status == "0") {
                    return
                }
                if (hunboCb) {
                    bean.checked = !bean.checked
                    // The index is found by identity, not by position, because mDatas may be a
                    // filtered subset. In multi-select mode mDatas is always canCheckList or a
                    // search drawn from it, so the bean is found.
                    canCheckList[canCheckList.indexOfFirst { it === bean }] = bean
                    mAdapter.mDatas = canCheckList
                    mAdapter.notifyItemChanged(position)
                    // 检查下已选中的数量是否等于所有的数量，如果等于的话，更改为已全选
                    var isAllCheck = true
                    // The loop keeps scanning after the first unticked item, but the result is the
                    // same as stopping early.
                    for (item in canCheckList) {
                        if (!item.checked) {
                            isAllCheck = false
                        }
                    }
                    binding.cbAll.setOnCheckedChangeListener(null)
                    binding.cbAll.isChecked = isAllCheck
                    initCbAllView()
                } else {
                    // The launching intent is reused as the result intent, with the single bean's
                    // JSON under "data".
                    intent.putExtra("data", Gson().toJson(bean))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

        })
        mAdapter.isShowCheckBox = hunboCb
        binding.ivBack.setOnClickListener(ServerListClickListener(this, 0))
        // Filtering is a plain substring match on city. An empty field matches every entry,
        // because any string contains "". Typing "京" keeps only cities containing that character.
        binding.etServer.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // 获取EdiText中的内容,去数据源过滤
                val str = s.toString()
                val search: MutableList<ServiceItemBean> = mutableListOf()
                if (hunboCb) {
                    for (bean in canCheckList) {
                        if (bean.city!!.contains(str)) {
                            search.add(bean)
                        }
                    }
                } else {
                    for (bean in list) {
                        if (bean.city!!.contains(str)) {
                            search.add(bean)
                        }
                    }
                }
                mAdapter.mDatas = search
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        binding.tvError.setOnClickListener(ServerListClickListener(this, 1))
        // The box is set before its listener is attached at the next steps, so restoring the saved
        // state does not trigger the toggle handler.
        binding.cbHb.isChecked = hunboCb
        binding.llCheckAll.visibility = if (hunboCb) View.VISIBLE else View.GONE
        binding.cbHb.setOnCheckedChangeListener(ServerListCheckedChangeListener(this, 0))
        initCbAllView()
        binding.tvCommit.setOnClickListener(ServerListClickListener(this, 2))
    }

    companion object {
        @JvmStatic
        fun finishActivity(activity: ServerListActivity, view: View) {
            with(activity) {
                finish()
            }
        }

        @JvmStatic
        fun reloadServerList(activity: ServerListActivity, view: View) {
            // Runs the same request as onCreate, with the progress dialog, and replaces list with
            // the new data.
            with(activity) {
                getIpDataList()
            }
        }

        @JvmStatic
        fun confirmSelection(activity: ServerListActivity, view: View) {
            with(activity) {
                val checkedList: MutableList<ServiceItemBean> = mutableListOf()
                for (bean in canCheckList) {
                    if (bean.checked) {
                        checkedList.add(bean)
                    }
                }
                // With nothing ticked, a toast is shown and the activity stays open; no result is
                // set and checkedIpsJson keeps its old value.
                if (checkedList.size <= 0) {
                    ToastUtils.showShort("请选择！")
                    return
                }
                // Saving here is what lets the next load pre-tick these entries.
                checkedIpsJson = Gson().toJson(checkedList)
                intent.putExtra("data", checkedIpsJson)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        @JvmStatic
        fun onHunboToggled(activity: ServerListActivity, button: CompoundButton, isChecked: Boolean) {
            with(activity) {
                hunboCb = isChecked
                mAdapter.isShowCheckBox = isChecked
                if (isChecked) {
                    mAdapter.mDatas = canCheckList
                } else {
                    mAdapter.mDatas = list
                }
                mAdapter.notifyDataSetChanged()
                binding.llCheckAll.visibility = if (isChecked) View.VISIBLE else View.GONE
            }
        }

        @JvmStatic
        fun onCheckAllChanged(activity: ServerListActivity, button: CompoundButton, isChecked: Boolean) {
            with(activity) {
                for ((index, bean) in canCheckList.withIndex()) {
                    bean.checked = isChecked
                    canCheckList[index] = bean
                }
                mAdapter.mDatas = canCheckList
            }
        }
    }
}
