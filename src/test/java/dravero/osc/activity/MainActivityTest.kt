package dravero.osc.activity

import android.widget.TextView
import dravero.osc.R
import dravero.osc.TestHost
import dravero.osc.utils.SharePreferenceUtils
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private var username: String by SharePreferenceUtils("user_name", "")

    @Before
    fun setUp() {
        TestHost.setUp()
    }

    @Test
    fun opensWithTabsAccountServerAndIp() {
        username = "demo"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabBar)!!
        assertEquals(listOf("HOME", "SETTING"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals("OSC VPN: 1.0.2", activity.title)
        assertEquals("账号：demo", activity.findViewById<TextView>(R.id.tv_user)!!.text.toString())
        TestHost.waitFor { activity.findViewById<TextView>(R.id.tv_city)!!.text == "北京" }
        TestHost.waitFor { activity.findViewById<TextView>(R.id.tv_ips)!!.text == "127.0.0.1" }
    }
}
