/*
 * Drives a single-screen VPN client: it hosts a two-tab pager, starts and stops SstpVpnService
 * through intent actions, and keeps the status area, buttons and switches in step with the
 * connection. Clicks, switch toggles, dialog buttons, timers and activity results reach the
 * companion's static handlers through small listener and callback objects. Those handlers use
 * `with(activity)` to call private methods such as openVpn, closeVpn and getIP. Connection state
 * comes back as ConnectStatusEvent on LiveEventBus, and onConnectStatusEvent updates
 * isVpnConnected and starts or cancels the RxTimers. Settings live in
 * SharePreferenceUtils-delegated fields and in the default SharedPreferences `prefs`, which
 * receives HOME_HOSTNAME and the reconnection keys.
 */
package dravero.osc.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.net.VpnService
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import dravero.osc.R
import dravero.osc.bean.IPInfoBean
import dravero.osc.bean.ServiceItemBean
import dravero.osc.databinding.ActivityMainBinding
import dravero.osc.databinding.DialogInputLayoutBinding
import dravero.osc.event.AutoHuanxianEvent
import dravero.osc.event.AutoReconnectEvent
import dravero.osc.event.ConnectStatusEvent
import dravero.osc.event.DisconnectEvent
import dravero.osc.event.LogoutEvent
import dravero.osc.event.StatusConstant
import dravero.osc.flow.countDown
import dravero.osc.http.BaseResponse
import dravero.osc.http.BaseResponse2
import dravero.osc.http.getApiService
import dravero.osc.preference.OscPreference.HOME_HOSTNAME
import dravero.osc.preference.OscPreference.RECONNECTION_ENABLED
import dravero.osc.preference.OscPreference.RECONNECTION_INTERVAL
import dravero.osc.preference.checkPreferences
import dravero.osc.preference.toastInvalidSetting
import dravero.osc.preference.accessor.getIntPrefValue
import dravero.osc.preference.accessor.getStringPrefValue
import dravero.osc.preference.accessor.setBooleanPrefValue
import dravero.osc.preference.accessor.setIntPrefValue
import dravero.osc.preference.accessor.setStringPrefValue
import dravero.osc.service.SstpVpnService
import dravero.osc.utils.RxTimer
import dravero.osc.utils.SharePreferenceUtils
import dravero.osc.widget.ProgressDialog
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The class-wide suppression covers the unchecked casts of MainActivityEventObserver to typed
 * Observer instances in initListener.
 */
@Suppress("UNCHECKED_CAST")
class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any init method runs; every handler and event branch
     * dereferences it, so nothing may touch it earlier.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Default SharedPreferences, written through the accessor helpers under HOME_HOSTNAME,
     * RECONNECTION_ENABLED and RECONNECTION_INTERVAL, separately from the delegated fields below.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * Registered as a property initializer so the registration happens during construction, before
     * the activity is started, as registerForActivityResult requires; onConnectClick launches it
     * with the VpnService consent intent.
     */
    private val preparationLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallback(this, 2))
    /**
     * Time of the last back press in epoch milliseconds; starting at 0 guarantees the first press
     * is always treated as the first of a pair.
     */
    private var exitTime: Long = 0
    /**
     * Server list filled by getIpDataList; it stays empty until that response arrives, and while
     * it is empty getIP returns "" for any region containing 混拨.
     */
    private var list: List<ServiceItemBean> = mutableListOf()
    /**
     * Persisted region name; an empty value means nothing has been chosen yet, and getIpDataList
     * then defaults to the first server.
     */
    private var city: String by SharePreferenceUtils("city", "")
    private var username: String by SharePreferenceUtils("user_name", "")
    private var num: String by SharePreferenceUtils("num", "")
    /**
     * Expiry text that openVpn parses with the pattern "yyyy-MM-dd HH:mm:ss" to decide whether a
     * connection may start.
     */
    private var time: String by SharePreferenceUtils("user_time", "")
    /**
     * Set true by closeVpn and reset to false on CONNECTED.
     */
    private var closeVpnByUser: Boolean by SharePreferenceUtils("CLOSE_VPN_BY_USER", false)
    /**
     * In-memory only, so it starts false after every launch; it is set true only in the CONNECTED
     * branch and gates timerAutoQh and the reconnect after a region change.
     */
    private var isVpnConnected = false
    /**
     * Periodic auto-switch timer; timerAutoQh (re)starts it, and every status that clears
     * isVpnConnected cancels it.
     */
    private val timer: RxTimer = RxTimer()
    /**
     * Interval timer started by scheduleReconnect; cancelled on CONNECTED, DISCONNECT, a
     * cancel-reconnect click and onDestroy.
     */
    private val reconnectTimer: RxTimer = RxTimer()
    /**
     * One-shot 3-tick timer that re-enables the switch-IP button after a connection or tap.
     */
    private val qhIpBtnTimer: RxTimer = RxTimer()
    /**
     * One-shot 3-tick timer that re-enables the connect button after a disconnect; openVpn cancels
     * it so the button cannot come back mid-connect.
     */
    private val connectBtnTimer: RxTimer = RxTimer()
    /**
     * Reconnect interval, default 5; onReconnectTimeConfirm rejects values below 5 and copies
     * accepted values into RECONNECTION_INTERVAL.
     */
    private var autoReconnectTime: Int by SharePreferenceUtils("AUTO_RECONNECT_TIME_2", 5)
    /**
     * Auto-switch interval, default 30; onQhTimeConfirm rejects values below 30, and timerAutoQh
     * passes it to the interval timer.
     */
    private var autoQhTime: Int by SharePreferenceUtils("AUTO_QH_TIME", 30)
    private var isReconnect: Boolean by SharePreferenceUtils("auto_reconnect", false)
    private var isAutoQhIp: Boolean by SharePreferenceUtils("auto_qh_ip", false)
    /**
     * JSON array of ServiceItemBean entries for multi-region mode; setIpData decodes it only when
     * the is_hun_bo flag is set.
     */
    private var checkedIpsJson: String by SharePreferenceUtils("checked_ips", "")
    /**
     * Decoded multi-region selection, replaced wholesale by setIpData or onIpSwitchResult.
     */
    private var checkedIpList: List<ServiceItemBean> = mutableListOf()
    /**
     * When true, the CLOSE_WIFI status branch turns Wi-Fi off.
     */
    private var offlineColseWifi: Boolean by SharePreferenceUtils("offline_close_wifi", false)
    private val timerGetIp: RxTimer = RxTimer()

    /**
     * Registered in initLauncher during onCreate; onServerListClick uses it to open
     * ServerListActivity.
     */
    private lateinit var launcher: ActivityResultLauncher<Intent>


    /**
     * Order matters: binding and prefs must exist before the init methods, initListener subscribes
     * before anything posts events, and initSetView syncs the reconnect flag into prefs before
     * initData touches the network.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // App Name
        title = "${getString(R.string.app_name)}: 1.0.2"
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The adapter supplies the pages.
        binding.pager.adapter = MainPagerAdapter(this)
        // Labels only positions 0 and 1; a third page would hit NotImplementedError while the tabs
        // are being attached.
        TabLayoutMediator(
            binding.tabBar, binding.pager
        ) { tab, position ->
            tab.text = when (position) {
                0 -> "HOME"
                1 -> "SETTING"
                else -> throw NotImplementedError()
            }

        }.attach()
        initListener()
        initLauncher()
        initView()
        initSetView()
        initData()
        setGetIPTimer()
        // CHANGE_WIFI_STATE is requested up front because turnOffWifi needs it when a drop
        // arrives; the result of this request is not handled in this class.
        checkSelfPermissionWifiState()

    }



    /**
     * Cancels every RxTimer so no tick calls back into a destroyed activity's binding; delayed
     * runnables posted to Handlers or views are not removed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerGetIp.cancel()
        timer.cancel()
        reconnectTimer.cancel()
        qhIpBtnTimer.cancel()
        connectBtnTimer.cancel()
    }


    @SuppressLint("SetTextI18n")
    private fun initData() {
        // setIpData chooses a host from the saved multi-region list, and the two network calls
        // then run asynchronously and update the UI when they return.
        setIpData()
        getIpDataList()
        queryIp()


    }

    /**
     * Each observer is bound to this lifecycle, so events stop arriving after destroy; the index
     * passed to each observer selects which companion handler it calls.
     */
    private fun initListener() {
        LiveEventBus.get(DisconnectEvent::class.java).observe(this, MainActivityEventObserver(this, 0) as Observer<DisconnectEvent>)
        //退出登录
        LiveEventBus.get(LogoutEvent::class.java).observe(this, MainActivityEventObserver(this, 1) as Observer<LogoutEvent>)
        //自动重连
        LiveEventBus.get(AutoReconnectEvent::class.java).observe(this, MainActivityEventObserver(this, 2) as Observer<AutoReconnectEvent>)
        //自动换线
        LiveEventBus.get(AutoHuanxianEvent::class.java).observe(this, MainActivityEventObserver(this, 3) as Observer<AutoHuanxianEvent>)

        LiveEventBus.get(ConnectStatusEvent::class.java).observe(this, MainActivityEventObserver(this, 4) as Observer<ConnectStatusEvent>)
    }

    /**
     * Flips Wi-Fi off through the application-context WifiManager, called only from the CLOSE_WIFI
     * branch when offlineColseWifi is set.
     */
    private fun turnOffWifi(){
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.isWifiEnabled = false
    }

    /**
     * Runs from onCreate, still before the activity is started, so registering here is allowed.
     */
    private fun initLauncher() {
        launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityCallback(this, 5))
    }

    /**
     * Passing null as the positive listener and attaching a listener to the button after show()
     * bypasses AlertDialog's automatic dismiss. The confirm handler can therefore keep the dialog
     * open on invalid input. getButton returns a button only once the dialog has been shown.
     */
    private fun showQhTimeDailog() {
        val dialogBinding = DialogInputLayoutBinding.inflate(layoutInflater)
        dialogBinding.tvDiaTitle.text = "定时自动换线间隔时间"
        dialogBinding.etQhTime.setText(
            Editable.Factory.getInstance().newEditable(
                autoQhTime.toString()
            )
        )
        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .setCancelable(false)
            .setPositiveButton("确定", null)
            .setNegativeButton("取消", null)
            .show()

        // The listener's last argument chooses the auto-switch confirm path, as opposed to the
        // reconnect path used by showReconnectTimeDailog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(MainActivityInputDialogClickListener(dialogBinding, this, dialog, 1))
    }

    /**
     * Same structure as showQhTimeDailog, prefilled with autoReconnectTime; the confirm handler
     * enforces the 5-second minimum.
     */
    private fun showReconnectTimeDailog() {
        val dialogBinding = DialogInputLayoutBinding.inflate(layoutInflater)
        dialogBinding.tvDiaTitle.text = "掉线自动重连间隔时间"
        dialogBinding.etQhTime.setText(
            Editable.Factory.getInstance().newEditable(
                autoReconnectTime.toString()
            )
        )
        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .setCancelable(false)
            .setPositiveButton("确定", null)
            .setNegativeButton("取消", null)
            .show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(MainActivityInputDialogClickListener(dialogBinding, this, dialog, 0))
    }

    /**
     * Asks the API for the device's current public IP; Retrofit on Android delivers these
     * callbacks on the main thread, so the views can be touched directly.
     */
    private fun queryIp() {
        getApiService().getIp().enqueue(object : Callback<BaseResponse2<IPInfoBean>> {
            override fun onResponse(
                call: Call<BaseResponse2<IPInfoBean>>,
                response: Response<BaseResponse2<IPInfoBean>>
            ) {
                // Hidden in both callbacks so the spinner started by a refresh or a delayed query
                // never stays visible.
                binding.progressBarIp.visibility = View.GONE
                val data = response.body()?.data
                // A null body (for example a non-2xx response) or null data shows the no-network
                // text and keeps the old IP.
                if (data != null) {
                    binding.tvIps.text = data.ip
                    binding.tvAddress.text = data.location
                } else {
                    binding.tvAddress.text = "该节点没网"
                }

            }

            // On a transport failure only the spinner is hidden; the previous IP and address stay
            // on screen.
            override fun onFailure(call: Call<BaseResponse2<IPInfoBean>>, t: Throwable) {
                binding.progressBarIp.visibility = View.GONE
            }
        }
        )
    }

    /**
     * In multi-region mode, picks one saved region at random and writes its host to HOME_HOSTNAME.
     * openVpn calls this before every connect, so each connection can land on a different region.
     * With 3 saved regions, for example, the label reads 已选择3个地区 and one of the three supplies
     * city and host. When the mode is off or nothing is saved, nothing changes.
     */
    private fun setIpData() {
        // A local delegated property, so the flag is read from storage at call time rather than
        // cached in the activity.
        val hunboCb: Boolean by SharePreferenceUtils("is_hun_bo", false)
        if (hunboCb && checkedIpsJson.isNotEmpty()) {
            val typeToken = object : TypeToken<MutableList<ServiceItemBean>>() {}.type
            checkedIpList = Gson().fromJson(checkedIpsJson, typeToken)
            if (checkedIpList.isNotEmpty()) {
                binding.tvCity.text = "已选择${checkedIpList.size}个地区"
                val bean = checkedIpList.randomOrNull()
                city = bean?.city.toString()
                // getIP passes an ordinary region's address through unchanged, while a 混拨 region
                // is resolved to a random active server.
                getIP(city, bean?.address.toString()).also {
                    setStringPrefValue(it, HOME_HOSTNAME, prefs)
                }
            }
        }
    }


    /**
     * Wires every home-screen click through MainActivityClickListener; the integer selects which
     * companion handler runs.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {


        binding.tvCancelReconnect.setOnClickListener(MainActivityClickListener(this, 4))

        binding.btnConnect.setOnClickListener(MainActivityClickListener(this, 5))

        binding.btnDisconnect.setOnClickListener(MainActivityClickListener(this, 6))

        binding.tvCity.setOnClickListener(MainActivityClickListener(this, 7))

        binding.tvGw.setOnClickListener(MainActivityClickListener(this, 8))

        binding.tvKefu.setOnClickListener(MainActivityClickListener(this, 9))
        // Account fields come straight from the delegated preferences and are shown as stored,
        // with no reformatting.
        binding.tvUser.text = "账号：$username"
        binding.tvNum.text = "连接数：$num"
        binding.tvTime.text = "到期时间：$time"
        binding.tvQhIp.setOnClickListener(MainActivityClickListener(this, 10))

        binding.tvSet.setOnClickListener(MainActivityClickListener(this, 11))

        var hunboCb: Boolean by SharePreferenceUtils("is_hun_bo", false)
        // In multi-region mode the label is left for setIpData or onIpSwitchResult, which show the
        // count instead of a city.
        if (!hunboCb) {
            if (city.isNotEmpty()) binding.tvCity.text = city
        }

        binding.ivRefresh.setOnClickListener(MainActivityClickListener(this, 12))

    }

    /**
     * Each switch gets its stored value before its listener is attached, so restoring the state
     * does not fire the handlers or write back.
     */
    private fun initSetView() {
        binding.switchCloseWifi.isChecked = offlineColseWifi
        binding.switchCloseWifi.setOnCheckedChangeListener(MainActivityCheckedChangeListener(this, 0))

        binding.switchReconnect.isChecked = isReconnect
        // Copies the delegated flag into RECONNECTION_ENABLED so the two stores agree from startup
        // on.
        setBooleanPrefValue(isReconnect, RECONNECTION_ENABLED, prefs)
        binding.switchReconnect.setOnCheckedChangeListener(MainActivityCheckedChangeListener(this, 1))
        binding.tvAutoReconnectTime.text = autoReconnectTime.toString()
        binding.tvAutoReconnectTime.setOnClickListener(MainActivityClickListener(this, 0))

        binding.switchTimer.isChecked = isAutoQhIp
        binding.switchTimer.setOnCheckedChangeListener(MainActivityCheckedChangeListener(this, 2))
        binding.tvQhTime.text = autoQhTime.toString()
        binding.tvQhTime.setOnClickListener(MainActivityClickListener(this, 1))

        binding.tvSetApps.setOnClickListener(MainActivityClickListener(this, 2))
        binding.llLogout.setOnClickListener(MainActivityClickListener(this, 3))

        binding.tvAppName.text = getString(R.string.app_name)
        binding.tvVersion.text = "v1.0.2"
    }

    /**
     * Loads the server list into `list`. A missing body or an empty list returns silently, and
     * failures are ignored, so `list` keeps its previous contents.
     */
    private fun getIpDataList() {
        getApiService().getServiceList()
            .enqueue(object : Callback<BaseResponse<List<ServiceItemBean>>> {
                override fun onResponse(
                    call: Call<BaseResponse<List<ServiceItemBean>>>,
                    response: Response<BaseResponse<List<ServiceItemBean>>>
                ) {
                    val data = response.body()?.data ?: return
                    list = data
                    val bean = list.firstOrNull() ?: return
                    var hunboCb: Boolean by SharePreferenceUtils("is_hun_bo", false)
                    // A default is chosen only in single-region mode when no city has been saved
                    // yet, so an earlier choice always survives a restart.
                    if (!hunboCb) {
                        if (city.isEmpty()) {
                            binding.tvCity.text = bean.city
                            city = bean.city.toString()
                            getIP(bean.city, bean.address).also {
                                setStringPrefValue(it, HOME_HOSTNAME, prefs)
                            }
                        }
                    }
                }

                override fun onFailure(
                    call: Call<BaseResponse<List<ServiceItemBean>>>,
                    t: Throwable
                ) {

                }

            })
    }

    /**
     * The visible 3-second countdown and the 3-tick timer run side by side, so the connect button
     * re-enables about when the countdown text disappears.
     */
    private fun setBtnConnectEnable() {
        startCountDown("秒后可点击连接")
        connectBtnTimer.timer(3, MainActivityCallback(this, 3))
    }

    /**
     * Only the positive button acts; cancelling just closes the dialog.
     */
    private fun logoutDialog() {

        val builder = AlertDialog.Builder(this)
        builder.setMessage("确定退出登录吗？")
        builder.setPositiveButton("确定", MainActivityDialogClickListener(this, 1))
        builder.setNegativeButton("取消", null)
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Returns epoch milliseconds in the device's default time zone and returns 0 when parsing
     * fails. A 0 result makes any current clock look later, so openVpn treats an empty or
     * malformed expiry as expired.
     */
    fun parseTime(strTime: String?, pattern: String?): Long {
        val sdf: DateFormat = SimpleDateFormat(pattern)
        try {
            val date = sdf.parse(strTime)
            return date.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return 0
    }

    /**
     * The positive button dismisses the dialog and opens the renewal website in a browser; cancel
     * only closes it.
     */
    private fun showTimeIsEndDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("账号到期，请前往官网续费")
        builder.setPositiveButton("确定", MainActivityDialogClickListener(this, 0))
        builder.setNegativeButton("取消", null)
        val alertDialog = builder.create()
        alertDialog.show()
    }

    @SuppressLint("SetTextI18n")
    private fun openVpn() {
        val mils = parseTime(time, "yyyy-MM-dd HH:mm:ss")
        if (System.currentTimeMillis() > mils) {
            showTimeIsEndDialog()
        } else {
            setIpData()
            LiveEventBus.get(ConnectStatusEvent::class.java)
                .post(ConnectStatusEvent(StatusConstant.CONNECTING, "连接中..."))
            startVpnService("dravero.osc.connect")
            // The connect button stays disabled until a later status branch turns it back on;
            // cancelling a pending enable timer keeps it from coming back mid-connect.
            connectBtnTimer.cancel()
            binding.btnConnect.isEnabled = false
        }
    }


    /**
     * Schedules a step on the main looper after 1000 ms, then runs the shared 3-second reconnect
     * sequence; used by the switch-IP button and by DisconnectEvent.
     */
    private fun qiehuanIP(isShowProgress: Boolean) {
        Handler(Looper.getMainLooper()).postDelayed(MainActivityRunnable(this, 0), 1000)

        reconnectVpn(isShowProgress)
    }

    /**
     * Same timing as qiehuanIP but with a different delayed step; the auto-switch timer tick calls
     * it without a progress dialog.
     */
    private fun suijiQiehuanVpn(isShowProgress: Boolean) {
        Handler(Looper.getMainLooper()).postDelayed(MainActivityRunnable(this, 6), 1000)

        reconnectVpn(isShowProgress)
    }

    /**
     * The countdown text and the 3000 ms delayed step start together, so the countdown reaches
     * zero as the delayed step runs on the view's UI handler.
     */
    private fun reconnectVpn(isShowProgress: Boolean) {
        if (isShowProgress) ProgressDialog.show(this, "IP切换中")
        startCountDown("秒后将自动连接")
        binding.tvCity.postDelayed(MainActivityRunnable(this, 5), 3000)
    }

    /**
     * Re-resolves the host for the current city before disconnecting, so in 混拨 mode the next
     * connection uses a freshly drawn server; an ordinary city keeps its stored host. Posting
     * DISCONNECT resets the UI and timers, and that branch re-enables connect after 3 seconds.
     */
    private fun closeVpn() {
        getIP(city, getStringPrefValue(HOME_HOSTNAME, prefs)).also {
            setStringPrefValue(it, HOME_HOSTNAME, prefs)
        }
        closeVpnByUser = true
        startVpnService("dravero.osc.disconnect")
        LiveEventBus.get(ConnectStatusEvent::class.java).post(ConnectStatusEvent(StatusConstant.DISCONNECT, "未连接"))
        binding.tvQhIp.isEnabled = false
    }

    /**
     * Only the action string is sent; startService creates the service if it is not running and
     * otherwise just delivers the new intent.
     */
    private fun startVpnService(action: String) {
        startService(Intent(this, SstpVpnService::class.java).setAction(action))
    }

    /**
     * 定时换IP
     */
    private fun timerAutoQh() {
        // Cancelling first keeps repeated toggles or reconnections from stacking several periodic
        // timers.
        timer.cancel()
        timer.interval(autoQhTime, MainActivityCallback(this, 0))
    }

    /**
     * Returns the host to connect to for a region name. Ordinary names return shiIp unchanged, and
     * names containing 全国混拨 pick one random active (status "1") non-混拨 server from `list`. Other
     * 混拨 names are matched on their province prefix. When no server matches, the result is "".
     */
    private fun getIP(city: String, shiIp: String): String {
        var shi = shiIp
        when {
            city.contains("全国混拨") -> {
                shi = ""
                list
                    .filter { !it.city.contains("混拨") && it.status == "1" }
                    .shuffled()
                    .take(1)
                    .forEach { shi = it.address }
            }

            // The city must contain '-' with at least two characters after it, otherwise split or
            // substring throws. For example, "混拨-广东省" splits to "广东省" and the prefix "广东" then
            // matches any active non-混拨 server whose city contains 广东.
            city.contains("混拨") && !city.contains("全国") -> {
                val shengshi = city.split("-")[1]
                val s = shengshi.substring(0, 2)
                shi = ""
                list
                    .filter { it.city.contains(s) && !it.city.contains("混拨") && it.status == "1" }
                    .shuffled()
                    .take(1)
                    .forEach { shi = it.address }
            }
        }
        return shi
    }

    /**
     * Disables the switch-IP button now and re-enables it after 3 ticks, so a fresh connection
     * cannot be switched at once.
     */
    private fun startQhIpBtnTimer() {
        binding.tvQhIp.isEnabled = false
        qhIpBtnTimer.timer(3, MainActivityCallback(this, 4))
    }

    /**
     * The requestCode 1 has no matching result handler in this class; the system dialog is the
     * only effect.
     */
    private fun checkSelfPermissionWifiState() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CHANGE_WIFI_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CHANGE_WIFI_STATE),
                1
            )
        }
    }

    /**
     * Back pressed twice within 2000 ms sends the task to the home screen instead of finishing.
     * For example, presses at 0 ms and 1500 ms go home, while presses at 0 ms and 2500 ms only
     * show the toast twice. Returning true consumes the key either way.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                //大于2000ms则认为是误操作，使用Toast进行提示
                ToastUtils.showShort("再按一次切换到桌面？")
                //并记录下本次点击“返回键”的时刻，以便下次进行判断
                exitTime = System.currentTimeMillis()
            } else {
                //小于2000ms则认为是用户确实希望离开，切换到桌面
                exitApplication()
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Starts the launcher home screen in a new task; this activity is not finished, so its timers
     * and the VPN service keep running.
     */
    private fun exitApplication() {
        val home = Intent(Intent.ACTION_MAIN).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addCategory(Intent.CATEGORY_HOME)
        }
        startActivity(home)
    }

    /**
     * Runs a 3-step countdown: tvCountdown is shown, each step writes the count followed by the
     * given suffix, and at the end the view is hidden and cleared.
     */
    private fun startCountDown(content: String) {
        countDown(3, {
            binding.tvCountdown?.visibility = View.VISIBLE
        }, {
            binding.tvCountdown?.visibility = View.GONE
            binding.tvCountdown?.text = ""
        }) { count ->
            binding.tvCountdown?.text = " $count  $content"
        }
    }

    private fun setGetIPTimer() {
    }

    /**
     * Static entry points for the listener, callback and runnable objects; being inside the class,
     * they can reach its private members through `with(activity)`.
     */
    companion object {
        @JvmStatic
        fun onReconnectTimeClick(activity: MainActivity, view: View) {
            with(activity) {
                showReconnectTimeDailog()
            }
        }

        @JvmStatic
        fun onQhTimeClick(activity: MainActivity, view: View) {
            with(activity) {
                showQhTimeDailog()
            }
        }

        @JvmStatic
        fun onSetAppsClick(activity: MainActivity, view: View) {
            with(activity) {
                // Opens BlankActivity with an empty action and the extra type=1.
                startActivity(Intent(this, BlankActivity::class.java).setAction("").putExtra("type", 1))
            }
        }

        @JvmStatic
        fun onLogoutClick(activity: MainActivity, view: View) {
            with(activity) {
                logoutDialog()
            }
        }

        /**
         * Stops the reconnect loop and resets the UI locally to disconnected; it posts no event
         * and sends nothing to the VPN service.
         */
        @JvmStatic
        fun onCancelReconnectClick(activity: MainActivity, view: View) {
            with(activity) {
                reconnectTimer.cancel()
                binding.progressBar.visibility = View.GONE
                binding.tvCancelReconnect.visibility = View.GONE
                binding.tvStatus.text = "未连接"
                binding.tvStatus.setTextColor(resources.getColor(R.color.red))
                binding.tvQhIp.isEnabled = false
                isVpnConnected = false
                binding.btnConnect.isEnabled = true

            }
        }

        @JvmStatic
        fun onConnectClick(activity: MainActivity, view: View) {
            // A missing network aborts with a toast. An invalid setting is only toasted, and the
            // connect flow continues after it.
            with(activity) {
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort("网络异常")
                    return
                }
                prefs.checkPreferences()?.let {
                    toastInvalidSetting(it, this)
                }
                // VpnService.prepare returns null once consent has been granted, so openVpn runs
                // directly; otherwise the consent screen is launched and connecting waits for its
                // result.
                VpnService.prepare(this)?.let {
                    // Request permission if it hasn't been granted
                    preparationLauncher.launch(it)
                } ?: openVpn()
                // The button swap happens at once, whichever path was taken and before any status
                // arrives.
                binding.btnConnect.visibility = View.GONE
                binding.btnDisconnect.visibility = View.VISIBLE
            }
        }

        @JvmStatic
        fun onDisconnectClick(activity: MainActivity, view: View) {
            // Swaps the buttons back right away; closeVpn posts DISCONNECT, which handles the
            // status text and timers.
            with(activity) {
                closeVpn()
                binding.btnDisconnect.visibility = View.GONE
                binding.btnConnect.visibility = View.VISIBLE
            }
        }

        @JvmStatic
        fun onServerListClick(activity: MainActivity, view: View) {
            // The chosen region comes back through the launcher registered in initLauncher.
            with(activity) {
                val intent = Intent(this, ServerListActivity::class.java)
                launcher.launch(intent)
            }
        }

        @JvmStatic
        fun onWebsiteClick(activity: MainActivity, view: View) {
            // Opens the vendor website in any app that handles ACTION_VIEW.
            with(activity) {
                val uri: Uri = Uri.parse("http://www.vendor.example/")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }

        @JvmStatic
        fun onWeworkServiceClick(activity: MainActivity, view: View) {
            // Opens the customer-service chat link in an external app.
            with(activity) {
                val uri: Uri = Uri.parse("https://work.weixin.qq.com/kfid/YOUR_KF_ID")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }

        @JvmStatic
        fun onQhIpClick(activity: MainActivity, view: View) {
            // Cancelling the pending enable timer and disabling the button first keeps rapid taps
            // from starting overlapping switches; this path shows a progress dialog.
            with(activity) {
                qhIpBtnTimer.cancel()
                binding.tvQhIp.isEnabled = false
                qiehuanIP(true)
            }
        }

        @JvmStatic
        fun onSettingClick(activity: MainActivity, view: View) {
            with(activity) {
                val intent = Intent(this, SettingActivity::class.java)
                startActivity(intent)
            }
        }

        @JvmStatic
        fun onRefreshIpClick(activity: MainActivity, view: View) {
            // Shows the IP spinner, which queryIp hides in both of its callbacks.
            with(activity) {
                binding.progressBarIp.visibility = View.VISIBLE
                queryIp()
            }
        }

        @JvmStatic
        fun onOfflineCloseWifiChanged(activity: MainActivity, button: CompoundButton, checked: Boolean) {
            with(activity) {
                offlineColseWifi = checked
            }
        }

        @JvmStatic
        fun onReconnectCheckedChanged(activity: MainActivity, button: CompoundButton, checked: Boolean) {
            with(activity) {
                isReconnect = checked
                setBooleanPrefValue(checked, RECONNECTION_ENABLED, prefs)
            }
        }

        @JvmStatic
        fun onTimerCheckedChanged(activity: MainActivity, button: CompoundButton, checked: Boolean) {
            with(activity) {
                isAutoQhIp = checked
                if (checked && isVpnConnected) {
                    timerAutoQh()
                } else {
                    timer.cancel()
                }
            }
        }

        @JvmStatic
        fun onAutoQhTick(activity: MainActivity, tick: Long) {
            with(activity) {
                suijiQiehuanVpn(false)
            }
        }

        @JvmStatic
        fun openVpnAfterDelay(activity: MainActivity, tick: Long) {
            with(activity) {
                openVpn()
            }
        }

        @JvmStatic
        fun enableConnectButton(activity: MainActivity, tick: Long) {
            with(activity) {
                binding.btnConnect.isEnabled = true
            }
        }

        @JvmStatic
        fun enableQhIpButton(activity: MainActivity, tick: Long) {
            with(activity) {
                binding.tvQhIp.isEnabled = true
            }
        }

        @JvmStatic
        fun onVpnPrepared(activity: MainActivity, result: ActivityResult) {
            with(activity) {
                if (result.resultCode == RESULT_OK) {
                    // After the user grants VPN consent, the connect goes through openVpn as well.
                    openVpn()
                }
            }
        }

        @JvmStatic
        fun onIpSwitchResult(activity: MainActivity, result: ActivityResult) {
            with(activity) {
                if (result.resultCode == RESULT_OK) {
                    var hunboCb: Boolean by SharePreferenceUtils("is_hun_bo", false)
                    if (hunboCb) {
                        val data = result.data?.getStringExtra("data")
                        if (!data.isNullOrEmpty() && data.isNotEmpty()) {
                            val typeToken = object : TypeToken<MutableList<ServiceItemBean>>() {}.type
                            checkedIpList = Gson().fromJson(data, typeToken)
                            if (checkedIpList.size > 0) {
                                binding.tvCity.text =
                                    "已选择${checkedIpList.size}个地区"
                            }
                        }
                    } else {
                        val data = result.data?.getStringExtra("data")
                        val bean: ServiceItemBean? = Gson().fromJson(data, ServiceItemBean::class.java)
                        binding.tvCity.text = bean?.city
                        city = bean?.city.toString()
                        getIP(city, bean?.address.toString()).also {
                            setStringPrefValue(it, HOME_HOSTNAME, prefs)
                        }
                    }

                    if (isVpnConnected) {
                        ProgressDialog.show(this, "切换中")
                        closeVpn()
                        binding.tvCity.postDelayed(MainActivityRunnable(this, 2), 3000)
                    }
                }
            }
        }

        @JvmStatic
        fun onExpiredDialogClick(activity: MainActivity, dialog: DialogInterface, which: Int) {
            with(activity) {
                dialog.dismiss()
                val uri: Uri = Uri.parse("http://www.vendor.example/")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        }

        @JvmStatic
        fun onLogoutConfirm(activity: MainActivity, dialog: DialogInterface, which: Int) {
            with(activity) {
                dialog.dismiss()
                closeVpn()
                ProgressDialog.show(this, "")
                binding.llLogout.postDelayed(MainActivityRunnable(this, 1), 1000)
            }
        }

        @JvmStatic
        fun onDisconnectEvent(activity: MainActivity, it: DisconnectEvent) {
            with(activity) {
                qiehuanIP(false)
            }
        }

        @JvmStatic
        fun onLogoutEvent(activity: MainActivity, it: LogoutEvent) {
            with(activity) {
                closeVpn()
            }
        }

        @JvmStatic
        fun onAutoReconnectEvent(activity: MainActivity, it: AutoReconnectEvent) {
            with(activity) {
                isReconnect = it.value
                autoReconnectTime = it.time
                setBooleanPrefValue(it.value, RECONNECTION_ENABLED, prefs)
                setIntPrefValue(autoReconnectTime, RECONNECTION_INTERVAL, prefs)

            }
        }

        @JvmStatic
        fun onAutoHuanxianEvent(activity: MainActivity, it: AutoHuanxianEvent) {
            with(activity) {
                isAutoQhIp = it.value
                if (it.value && isVpnConnected) {
                    timerAutoQh()
                } else {
                    timer.cancel()
                }

            }
        }

        @JvmStatic
        fun onConnectStatusEvent(activity: MainActivity, it: ConnectStatusEvent) {
            with(activity) {
                when (it.status) {
                    // The progress bar and cancel link appear only when auto-reconnect is on, but
                    // the connect button is always re-enabled so the user can connect by hand.
                    StatusConstant.RECONNECTING -> {//正在重连中
                        qhIpBtnTimer.cancel()
                        timer.cancel()
                        if (isReconnect) {

                            binding.progressBar.visibility = View.VISIBLE
                            binding.tvCancelReconnect.visibility = View.VISIBLE
                            binding.tvStatus.text = "自动重连中，请耐心等待..."
                            binding.tvStatus.setTextColor(resources.getColor(R.color.color_0E9FCB))
                        }
                        binding.tvQhIp.isEnabled = false
                        isVpnConnected = false

                        binding.btnConnect.isEnabled = true
                    }

                    // Cancelling reconnectTimer here ends the retry loop started by status 6. The
                    // switch-IP button stays locked until startQhIpBtnTimer fires.
                    StatusConstant.CONNECTED -> { //已连接
                        qhIpBtnTimer.cancel()
                        reconnectTimer.cancel()
                        closeVpnByUser = false
                        binding.tvErrorMsg.visibility = View.INVISIBLE
                        binding.progressBar.visibility = View.GONE
                        binding.tvCancelReconnect.visibility = View.GONE
                        binding.tvStatus.text = "已连接"
                        binding.tvStatus.setTextColor(resources.getColor(R.color.color_btn))
                        // The switch-IP button stays disabled for 3 more ticks after connecting.
                        startQhIpBtnTimer()
                        isVpnConnected = true
                        connectBtnTimer.cancel()
                        binding.btnConnect.isEnabled = false

                        // The auto-switch interval restarts on every connection, so its count
                        // begins again from each CONNECTED.
                        if (isAutoQhIp) {
                            timerAutoQh()
                        }
                        //延迟2秒获取一次ip
                        binding.tvIps.postDelayed(MainActivityRunnable(this, 4), 2000)
                    }

                    // Shows the service's message and re-enables connect; the reconnect timer and
                    // progress bar are left as they were.
                    StatusConstant.CONNECT_ERROR -> {
                        qhIpBtnTimer.cancel()
                        timer.cancel()
                        binding.tvErrorMsg.text = "提示：${it.message}，或联系客服处理"
                        binding.tvErrorMsg.visibility = View.VISIBLE
                        binding.tvStatus.text = "未连接"
                        binding.tvStatus.setTextColor(resources.getColor(R.color.red))
                        binding.tvQhIp.isEnabled = false
                        isVpnConnected = false

                        binding.btnConnect.isEnabled = true
                    }

                    // Switching is locked while connecting, so the auto-switch timer cannot fire
                    // mid-connect.
                    StatusConstant.CONNECTING -> { //正在连接中
                        qhIpBtnTimer.cancel()
                        timer.cancel()
                        binding.progressBar.visibility = View.VISIBLE
                        binding.tvStatus.text = "连接中..."
                        binding.tvStatus.setTextColor(resources.getColor(R.color.color_0E9FCB))

                        binding.tvQhIp.isEnabled = false
                        isVpnConnected = false
                    }

                    // Stops all three connection timers, refreshes the public IP to show the
                    // non-VPN address, and re-enables connect after the 3-second countdown.
                    StatusConstant.DISCONNECT -> { //用户手动断开
                        qhIpBtnTimer.cancel()
                        reconnectTimer.cancel()
                        timer.cancel()
                        binding.progressBar.visibility = View.GONE
                        binding.tvStatus.text = "未连接"
                        binding.tvStatus.setTextColor(resources.getColor(R.color.red))
                        binding.tvQhIp.isEnabled = false
                        isVpnConnected = false
                        queryIp()
                        setBtnConnectEnable()
                    }

                    // Connection dropped: Wi-Fi is optionally turned off. With auto-reconnect on,
                    // a delayed step runs after 3000 ms with its own countdown text, which shares
                    // tvCountdown with setBtnConnectEnable's.
                    StatusConstant.CLOSE_WIFI -> {

                        qhIpBtnTimer.cancel()
                        timer.cancel()
                        binding.tvErrorMsg.text = "提示：${it.message}，或联系客服处理"
                        binding.tvErrorMsg.visibility = View.VISIBLE
                        binding.tvStatus.text = "已掉线"
                        if (offlineColseWifi) {
                            turnOffWifi()
                        }
                        binding.tvStatus.setTextColor(resources.getColor(R.color.red))
                        binding.tvQhIp.isEnabled = false
                        isVpnConnected = false
                        setBtnConnectEnable()
                        if (isReconnect) {
                            //3秒后自动重连
                            startCountDown("秒后将自动重连")
                            binding.tvStatus.postDelayed(MainActivityRunnable(this, 3), 3000)

                        }
                    }

                    // Only the message, status text and IP refresh change here; the timers,
                    // buttons and isVpnConnected keep their values.
                    StatusConstant.KILL -> {
                        binding.tvErrorMsg.text = "提示：${it.message}，或联系客服处理"
                        binding.tvErrorMsg.visibility = View.VISIBLE
                        binding.tvStatus.text = "未连接"
                        binding.tvStatus.setTextColor(resources.getColor(R.color.red))
                        queryIp()
                    }
                }
            }
        }

        @JvmStatic
        fun onReconnectTimeConfirm(dialogBinding: DialogInputLayoutBinding, activity: MainActivity, dialog: AlertDialog, view: View) {
            with(activity) {
                val input = dialogBinding.etQhTime.text.toString()
                if (input.isEmpty()) return
                if (input.toInt() < 5) {
                    ToastUtils.showShort("不能小于5秒")
                    return
                }
                autoReconnectTime = input.toInt()
                binding.tvAutoReconnectTime.text = autoReconnectTime.toString()
                setIntPrefValue(autoReconnectTime, RECONNECTION_INTERVAL, prefs)
                dialog.dismiss()
            }
        }

        @JvmStatic
        fun onQhTimeConfirm(dialogBinding: DialogInputLayoutBinding, activity: MainActivity, dialog: AlertDialog, view: View) {
            with(activity) {
                val input = dialogBinding.etQhTime.text.toString()
                if (input.isEmpty()) return
                if (input.toInt() < 30) {
                    ToastUtils.showShort("不能小于30秒")
                    return
                }
                autoQhTime = input.toInt()
                binding.tvQhTime.text = autoQhTime.toString()
                dialog.dismiss()
            }
        }

        @JvmStatic
        fun closeVpnDelayed(activity: MainActivity) {
            with(activity) {
                closeVpn()
            }
        }

        @JvmStatic
        fun navigateToLogin(activity: MainActivity) {
            with(activity) {
                ProgressDialog.hideDialog(this)
                val intent = Intent(this, LoginActivity::class.java).setAction("")
                intent.putExtra("from", false)
                startActivity(intent)
                finish()
            }
        }

        @JvmStatic
        fun openVpnAndHideDialog(activity: MainActivity) {
            with(activity) {
                openVpn()
                ProgressDialog.hideDialog(this)
            }
        }

        @JvmStatic
        fun scheduleReconnect(activity: MainActivity) {
            with(activity) {
                LiveEventBus.get(ConnectStatusEvent::class.java)
                    .post(ConnectStatusEvent(StatusConstant.RECONNECTING, "重新连接中..."))
                reconnectTimer.interval(getIntPrefValue(RECONNECTION_INTERVAL, prefs), MainActivityCallback(this, 1))
            }
        }

        @JvmStatic
        fun showIpProgressAndQuery(activity: MainActivity) {
            with(activity) {
                binding.progressBarIp.visibility = View.VISIBLE
                queryIp()
            }
        }

        @JvmStatic
        fun openVpnAndHideProgress(activity: MainActivity) {
            with(activity) {
                openVpn()
                ProgressDialog.hideDialog(this)
            }
        }

        @JvmStatic
        fun closeVpnOnRandomSwitch(activity: MainActivity) {
            with(activity) {
                closeVpn()
            }
        }
    }
}
