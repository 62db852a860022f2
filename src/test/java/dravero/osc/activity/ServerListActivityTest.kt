/*
 * Builds ServerListActivity against TestHost's back end and checks several things: the list and
 * its status labels, the pick it returns, the error view with retry, the multi-region mode, search
 * and the saved scroll position. launch() waits until the adapter has data and the RecyclerView
 * has laid out rows, so row() can find view holders. launch(false) skips that wait for a start
 * with no network. checkedIps and lastPosition are the saved values the activity writes and reads.
 */
package dravero.osc.activity

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dravero.osc.R
import dravero.osc.TestHost
import dravero.osc.bean.ServiceItemBean
import dravero.osc.utils.SharePreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ServerListActivityTest {
    private var checkedIps: String by SharePreferenceUtils("checked_ips", "")
    private var lastPosition: Int by SharePreferenceUtils("last_position", 0)
    private lateinit var controller: ActivityController<ServerListActivity>
    private val a get() = controller.get()
    private val list get() = a.findViewById<RecyclerView>(R.id.rec_server_view)!!

    @Before
    fun setUp() {
        TestHost.setUp()
    }

    private fun launch(loaded: Boolean = true) {
        controller = Robolectric.buildActivity(ServerListActivity::class.java).setup()
        if (loaded) TestHost.waitFor { a.mAdapter.itemCount > 0 && list.childCount > 0 }
    }
    /**
     * Holders exist only for rows laid out on screen. For any other row this fails on the !!.
     */
    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
    private fun click(id: Int) = a.findViewById<View>(id)!!.performClick()
    /**
     * The cities in the adapter's current data, which follows both the search text and the
     * multi-region box.
     */
    private fun shown() = a.mAdapter.mDatas.map { (it as ServiceItemBean).city }

    @Test
    fun loadsWithStatusesAndReturnsThePick() {
        launch()
        assertEquals(listOf("北京", "上海", "广东-广州", "广东-深圳", "全国混拨", "广东-广州混拨"), shown())
        assertEquals("运行中", row(0).findViewById<TextView>(R.id.tv_server_status)!!.text)
        assertEquals("维护中", row(3).findViewById<TextView>(R.id.tv_server_status)!!.text)
        // Row 3 is under maintenance, so picking it leaves the screen open. Row 1 finishes with
        // RESULT_OK and its server JSON in "data".
        row(3).performClick()
        assertTrue(!a.isFinishing)
        row(1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(shadowOf(a).resultIntent.getStringExtra("data")!!.contains("127.0.0.2"))
    }

    @Test
    fun offlineOrFailedLoadShowsTheErrorAndRetries() {
        val cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        val online = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!.activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        launch(false)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_error)!!.visibility)
        cm.setActiveNetworkInfo(online)
        System.setProperty("osc.api.host", "127.0.0.9")
        click(R.id.tv_error)
        TestHost.waitFor { a.findViewById<View>(R.id.rec_server_view)!!.visibility == View.GONE }
        System.setProperty("osc.api.host", "127.0.0.1")
        click(R.id.tv_error)
        TestHost.waitFor { a.mAdapter.itemCount == 6 }
        // With no "servers" entry, getList answers with null data and the error shows again.
        val servers = TestHost.backend.data.remove("servers")
        click(R.id.tv_error)
        TestHost.waitFor { a.findViewById<View>(R.id.tv_error)!!.visibility == View.VISIBLE }
        TestHost.backend.data.add("servers", servers)
    }

    @Test
    fun multiRegionTickSelectAllAndCommit() {
        launch()
        // Ticking cb_hb switches to multi-region mode, which lists only the four single regions.
        // Committing with none ticked gives a toast.
        click(R.id.cb_hb)
        assertEquals(listOf("北京", "上海", "广东-广州", "广东-深圳"), shown())
        click(R.id.tv_commit)
        assertEquals("请选择！", TestHost.toast())
        a.findViewById<EditText>(R.id.et_server)!!.setText("广东")
        shadowOf(Looper.getMainLooper()).idle()
        // Ticking a row while a search is active marks that region in canCheckList, and the list
        // goes back to all four.
        row(0).performClick()
        assertEquals(listOf("广东-广州"), a.canCheckList.filter { it.checked }.map { it.city })
        assertEquals(listOf("北京", "上海", "广东-广州", "广东-深圳"), shown())
        click(R.id.tv_commit)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // The commit saves the ticked regions to checked_ips.
        assertTrue(checkedIps.contains("广东-广州") && !checkedIps.contains("北京"))
        click(R.id.cb_all)
        assertTrue(a.canCheckList.all { it.checked })
    }

    @Test
    fun searchFilters() {
        launch()
        a.findViewById<EditText>(R.id.et_server)!!.setText("广东")
        assertEquals(listOf("广东-广州", "广东-深圳", "广东-广州混拨"), shown())
    }

    @Test
    fun backKeepsTheScrollPosition() {
        val servers = TestHost.backend.data.getAsJsonArray("servers")
        val first = servers[0]
        // Thirty copies of the first server make the list long enough to scroll to row 12. They
        // are removed at the end so that backend.data is left as it was.
        repeat(30) { servers.add(first) }
        lastPosition = 12
        launch()
        TestHost.waitFor { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 12 }
        click(R.id.iv_back)
        assertTrue(a.isFinishing)
        // Reset to 0, so the 12 read after the destroy steps must have been written by the
        // activity as it went away.
        lastPosition = 0
        controller.pause().stop().destroy()
        assertEquals(12, lastPosition)
        repeat(30) { servers.remove(servers.size() - 1) }
    }
}
