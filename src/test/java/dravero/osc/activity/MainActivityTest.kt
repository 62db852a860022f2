/*
 * Drives MainActivity under Robolectric with TestHost's back end and checks its views, the screens
 * and service actions it starts, and how it answers ConnectStatusEvent and the other bus events.
 * setUp saves a logged-in account through the SharePreferenceUtils-backed properties before it
 * builds the activity, so the home page shows that account from the first layout. Delays run on
 * two clocks. idle moves the main looper's clock, and rx moves TestHost.rxClock and then runs the
 * looper; each test uses the clock its delay follows. service() and started() each pop one entry
 * from Robolectric's queues, so null means nothing new has started since the last call.
 */
package dravero.osc.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.jeremyliao.liveeventbus.LiveEventBus
import dravero.osc.R
import dravero.osc.TestHost
import dravero.osc.event.AutoHuanxianEvent
import dravero.osc.event.AutoReconnectEvent
import dravero.osc.event.ConnectStatusEvent
import dravero.osc.event.DisconnectEvent
import dravero.osc.event.LogoutEvent
import dravero.osc.http.HttpConstant
import dravero.osc.http.okHttpClient
import dravero.osc.preference.OscPreference.HOME_HOSTNAME
import dravero.osc.preference.OscPreference.RECONNECTION_INTERVAL
import dravero.osc.preference.accessor.getIntPrefValue
import dravero.osc.preference.accessor.getStringPrefValue
import dravero.osc.utils.SharePreferenceUtils
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Assigning this saves the value under "user_name" through SharePreferenceUtils, and the
     * account row on the home page shows the saved value.
     */
    private var username: String by SharePreferenceUtils("user_name", "")
    /**
     * Saved under "user_time". A date in the past makes connect stop at the expiry dialog, and a
     * far date lets it go on.
     */
    private var time: String by SharePreferenceUtils("user_time", "")
    /**
     * Saved under "is_hun_bo". When true, a server-list result that holds a JSON array is shown as
     * a count of regions instead of a city.
     */
    private var hunbo: Boolean by SharePreferenceUtils("is_hun_bo", false)
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var controller: ActivityController<MainActivity>
    private val a get() = controller.get()

    @Before
    fun setUp() {
        TestHost.setUp()
        username = "demo"
        time = "2099-01-01 00:00:00"
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE)
        // setup() runs create, start and resume and makes the window visible, so views are laid
        // out and can be found at once.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    // LiveEventBus outlives a test: an activity left alive would still take the next test's events.
    @After
    fun tearDown() {
        // switchIpNowAndOnTimer destroys the activity itself, and this check keeps it from being
        // destroyed a second time.
        if (!a.isDestroyed) controller.pause().stop().destroy()
    }

    private fun text(id: Int) = a.findViewById<TextView>(id)!!.text.toString()
    private fun click(id: Int) = a.findViewById<View>(id)!!.performClick()
    /**
     * Posts on the bus the activity observes. SstpVpnServiceTest shows the service posting 2 on
     * connect, 3 on failed set-up, 6 on a server drop and 7 on revoke.
     */
    private fun status(status: Int, message: String = "") =
        LiveEventBus.get(ConnectStatusEvent::class.java).post(ConnectStatusEvent(status, message))
    /**
     * idleFor moves the looper clock forward and runs every task that falls due. For example,
     * idle(3) runs a task posted with a 3-second delay.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun rx(seconds: Long) {
        // Advancing rxClock fires what is scheduled on it. The looper then runs so that work
        // posted to the main thread is done before the asserts.
        TestHost.rxClock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun service() = shadowOf(app).nextStartedService?.action
    private fun started() = shadowOf(a).nextStartedActivity
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun dialogOk() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun opensWithTabsAccountServerAndIp() {
        val tabs = a.findViewById<TabLayout>(R.id.tabBar)!!
        assertEquals(listOf("HOME", "SETTING"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals("OSC VPN: 1.0.2", a.title)
        // the pager shows the home page; the settings page waits beside it
        assertTrue(a.findViewById<View>(R.id.btn_connect)!!.getGlobalVisibleRect(Rect()))
        assertFalse(a.findViewById<View>(R.id.switch_timer)!!.getGlobalVisibleRect(Rect()))
        assertEquals("账号：demo", text(R.id.tv_user))
        assertEquals("到期时间：2099-01-01 00:00:00", text(R.id.tv_time))
        // City and IP come from back-end calls that finish asynchronously, so the test polls
        // instead of asserting at once.
        TestHost.waitFor { text(R.id.tv_city) == "北京" && text(R.id.tv_ips) == "127.0.0.1" }
        assertEquals("127.0.0.1", getStringPrefValue(HOME_HOSTNAME, prefs))
        assertEquals("本机 回环地址", text(R.id.tv_address))
        // Without "location", the back end's /ip.php reply carries no data, and a refresh then
        // shows the no-network text. The entry is put back afterwards.
        val location = TestHost.backend.data.remove("location")
        click(R.id.iv_refresh)
        TestHost.waitFor { text(R.id.tv_address) == "该节点没网" }
        TestHost.backend.data.add("location", location)
        // an empty or missing server list leaves the saved city as it is
        val servers = TestHost.backend.data["servers"]
        for (none in listOf(JsonArray(), JsonNull.INSTANCE)) {
            TestHost.backend.data.add("servers", none)
            val next = Robolectric.buildActivity(MainActivity::class.java).setup()
            // No view change marks the end here, so the test waits until OkHttp has no running
            // calls and then idles the looper to run their callbacks before it reads the city.
            TestHost.waitFor { okHttpClient.dispatcher().runningCallsCount() == 0 }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("北京", next.get().findViewById<TextView>(R.id.tv_city)!!.text.toString())
            next.pause().stop().destroy()
        }
        // Restored so the tests that follow get the full list.
        TestHost.backend.data.add("servers", servers)
    }

    @Test
    fun connectAsksConsentChecksExpiryAndNetworkThenStartsTheService() {
        // A non-null prepare result means consent is needed: connect starts that intent and waits
        // for its result.
        ShadowVpnService.setPrepareResult(Intent("consent"))
        time = "2024-01-01 00:00:00"
        click(R.id.btn_connect)
        val consent = started()
        assertEquals("consent", consent.action)
        // Returning RESULT_OK runs the consent-result path. That path finds the saved date in the
        // past, shows a toast and the expiry dialog, and starts no service.
        shadowOf(a).receiveResult(consent, Activity.RESULT_OK, null)
        assertTrue(TestHost.toast()!!.startsWith("设置无效："))
        dialogOk()
        assertEquals("http://www.vendor.example/", started().dataString)
        assertNull(service())
        // A null result means consent was already given, so connect goes straight to starting the
        // service.
        ShadowVpnService.setPrepareResult(null)
        time = "2099-01-01 00:00:00"
        click(R.id.btn_connect)
        assertEquals("连接中...", text(R.id.tv_status))
        assertEquals("dravero.osc.connect", service())
        // With no active network, the next connect stops at the network check with a toast.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        click(R.id.btn_connect)
        assertEquals("网络异常", TestHost.toast())
        assertNull(service())
    }

    @Test
    fun disconnectAndStatusesChangeTheViews() {
        click(R.id.btn_disconnect)
        assertEquals("dravero.osc.disconnect", service())
        assertEquals("未连接", text(R.id.tv_status))
        // Status 2 disables both connect and switch-IP. Switch-IP is enabled again only after 3
        // seconds on rxClock.
        status(2)
        assertEquals("已连接", text(R.id.tv_status))
        assertFalse(a.findViewById<TextView>(R.id.btn_connect)!!.isEnabled)
        assertFalse(a.findViewById<TextView>(R.id.tv_qh_ip)!!.isEnabled)
        rx(3)
        assertTrue(a.findViewById<TextView>(R.id.tv_qh_ip)!!.isEnabled)
        // Status 3 puts its message into the error text and enables connect again.
        status(3, "认证失败")
        assertEquals("提示：认证失败，或联系客服处理", text(R.id.tv_error_msg))
        assertTrue(a.findViewById<TextView>(R.id.btn_connect)!!.isEnabled)
        status(4)
        assertEquals("连接中...", text(R.id.tv_status))
        status(5)
        assertEquals("未连接", text(R.id.tv_status))
        // One looper second after status 5, the countdown reads 2 seconds.
        idle(1)
        assertEquals(" 2  秒后可点击连接", text(R.id.tv_countdown))
        status(7, "已离线")
        assertEquals("提示：已离线，或联系客服处理", text(R.id.tv_error_msg))
    }

    @Test
    fun dropTurnsWifiOffAndReconnectsUntilCancelled() {
        // Both switches start off, so one click each turns on closing Wi-Fi on a drop and
        // automatic reconnect.
        click(R.id.switch_close_wifi)
        click(R.id.switch_reconnect)
        status(6, "服务器断开")
        assertEquals("已掉线", text(R.id.tv_status))
        assertFalse(app.getSystemService(WifiManager::class.java)!!.isWifiEnabled)
        // The reconnect text appears after 3 looper seconds, and the connect action follows 5
        // rxClock seconds later.
        idle(3)
        assertEquals("自动重连中，请耐心等待...", text(R.id.tv_status))
        rx(5)
        assertEquals("dravero.osc.connect", service())
        click(R.id.tv_cancel_reconnect)
        assertEquals("未连接", text(R.id.tv_status))
        rx(5)
        assertNull(service())
    }

    @Test
    fun switchIpNowAndOnTimer() {
        status(2)
        rx(3)
        // Switch-IP sends disconnect after 1 looper second, then connect 2 seconds after that.
        click(R.id.tv_qh_ip)
        idle(1)
        assertEquals("dravero.osc.disconnect", service())
        idle(2)
        assertEquals("dravero.osc.connect", service())
        status(2)
        // With the timer on, each 30 seconds on rxClock repeats the same disconnect and reconnect.
        // 30 is the lowest interval the dialog accepts.
        click(R.id.switch_timer)
        rx(30)
        idle(1)
        assertEquals("dravero.osc.disconnect", service())
        idle(2)
        assertEquals("dravero.osc.connect", service())
        // the timers end with the screen
        status(2)
        controller.pause().stop().destroy()
        // Both clocks are moved past the timer and the reconnect delay after the destroy, and no
        // service action follows.
        rx(30)
        idle(3)
        assertNull(service())
    }

    @Test
    fun intervalDialogsRefuseEmptyAndTooSmall() {
        // Each triple holds the row that opens an interval dialog, its minimum in seconds and a
        // value it accepts: 5 and "8" for reconnect, 30 and "40" for switching IP.
        for ((id, min, ok) in listOf(Triple(R.id.tv_auto_reconnect_time, 5, "8"), Triple(R.id.tv_qh_time, 30, "40"))) {
            click(id)
            val d = dialog()
            val input = d.findViewById<EditText>(R.id.et_qh_time)!!
            input.setText("")
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertTrue(d.isShowing)
            input.setText("${min - 1}")
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertEquals("不能小于${min}秒", TestHost.toast())
            input.setText(ok)
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertFalse(d.isShowing)
            assertEquals(ok, text(id))
        }
        assertEquals(8, getIntPrefValue(RECONNECTION_INTERVAL, prefs))
    }

    @Test
    fun chosenServerSetsTheHostAndReconnects() {
        click(R.id.tv_city)
        val request = started()
        assertEquals(ServerListActivity::class.java.name, request.component!!.className)
        // Because the activity is connected, a new pick disconnects at once and connects again 3
        // looper seconds later.
        status(2)
        val bean = """{"address":"127.0.0.2","city":"上海","status":"1"}"""
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("data", bean))
        assertEquals("上海", text(R.id.tv_city))
        assertEquals("127.0.0.2", getStringPrefValue(HOME_HOSTNAME, prefs))
        assertEquals("dravero.osc.disconnect", service())
        idle(3)
        assertEquals("dravero.osc.connect", service())
        // With hunbo on, a JSON array result shows the number of regions instead of a city.
        hunbo = true
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("data", "[$bean,$bean]"))
        assertEquals("已选择2个地区", text(R.id.tv_city))
    }

    @Test
    fun linksSettingsAndSetApps() {
        click(R.id.tv_gw)
        assertEquals("http://www.vendor.example/", started().dataString)
        click(R.id.tv_kefu)
        assertEquals(HttpConstant.LIANXI_URL, started().dataString)
        click(R.id.tv_set)
        assertEquals(SettingActivity::class.java.name, started().component!!.className)
        click(R.id.tv_set_apps)
        assertEquals(1, started().getIntExtra("type", 0))
    }

    @Test
    fun logoutAndDoubleBack() {
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back press starts nothing. A second press starts the home screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertNull(started())
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME))
        // Logout asks first. On confirm it sends disconnect, and one looper second later it starts
        // LoginActivity with "from" set to false and finishes.
        click(R.id.ll_logout)
        dialogOk()
        assertEquals("dravero.osc.disconnect", service())
        idle(1)
        val login = started()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertFalse(login.getBooleanExtra("from", true))
        assertTrue(a.isFinishing)
    }

    @Test
    fun eventsFromOtherScreens() {
        // These are the settings screen's events. AutoReconnectEvent saves its interval, and
        // LogoutEvent disconnects. DisconnectEvent disconnects and reconnects with the same delays
        // as switch-IP, and AutoHuanxianEvent(true) starts the 30-second switch timer.
        LiveEventBus.get(AutoReconnectEvent::class.java).post(AutoReconnectEvent(true, 9))
        assertEquals(9, getIntPrefValue(RECONNECTION_INTERVAL, prefs))
        LiveEventBus.get(LogoutEvent::class.java).post(LogoutEvent())
        assertEquals("dravero.osc.disconnect", service())
        LiveEventBus.get(DisconnectEvent::class.java).post(DisconnectEvent())
        idle(1)
        assertEquals("dravero.osc.disconnect", service())
        idle(2)
        assertEquals("dravero.osc.connect", service())
        status(2)
        LiveEventBus.get(AutoHuanxianEvent::class.java).post(AutoHuanxianEvent(true))
        rx(30)
        idle(1)
        assertEquals("dravero.osc.disconnect", service())
    }
}
