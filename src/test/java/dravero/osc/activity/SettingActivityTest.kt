/*
 * Opens SettingActivity and checks that its switches and interval dialogs save to the "osc"
 * preferences file and post AutoReconnectEvent or AutoHuanxianEvent. It also checks that set-apps
 * and logout start the right screens. The observers are added with observeForever before the
 * activity is built, so every event it posts is recorded in order.
 */
package dravero.osc.activity

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.Utils
import com.jeremyliao.liveeventbus.LiveEventBus
import dravero.osc.R
import dravero.osc.TestHost
import dravero.osc.event.AutoHuanxianEvent
import dravero.osc.event.AutoReconnectEvent
import dravero.osc.event.LogoutEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    /**
     * utilcode's Utils needs the application before its helpers are used.
     */
    @Before
    fun setUp() = Utils.init(RuntimeEnvironment.getApplication())

    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /** Types into the open interval dialog, confirms, and tells whether it is still showing. */
    private fun enter(text: String): Boolean {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.et_qh_time)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // True means the entry was refused, since an accepted entry closes the dialog.
        return dialog.isShowing
    }

    // utilcode's ToastUtils puts the text in its own view.

    @Test
    fun switchesAndIntervalsSaveAndPost() {
        val events = mutableListOf<Any>()
        LiveEventBus.get(AutoReconnectEvent::class.java).observeForever { events.add(it) }
        LiveEventBus.get(AutoHuanxianEvent::class.java).observeForever { events.add(it) }
        val a = open()
        a.binding.switchReconnect.performClick()
        a.binding.switchTimer.performClick()
        a.binding.tvAutoReconnectTime.performClick()
        // Both "" and "4" keep the dialog open. The toast seen afterwards is the one for "4".
        assertTrue(enter("") && enter("4"))
        assertEquals("不能小于5秒", TestHost.toast())
        assertFalse(enter("8"))
        a.binding.tvQhTime.performClick()
        assertTrue(enter("29"))
        assertEquals("不能小于30秒", TestHost.toast())
        assertFalse(enter("45"))
        val saved = a.getSharedPreferences("osc", 0).all
        // The four saved values: reconnect on, its interval 8, timer on, and timer interval 45.
        assertEquals(listOf(true, 8, true, 45), listOf("auto_reconnect", "AUTO_RECONNECT_TIME_2", "auto_qh_ip", "AUTO_QH_TIME").map { saved[it] })
        // Each switch posts at once, the reconnect event carrying the interval saved at that time,
        // 5. Each accepted interval posts again.
        assertEquals(
            listOf(AutoReconnectEvent(true, 5), AutoHuanxianEvent(true), AutoReconnectEvent(true, 8), AutoHuanxianEvent(true)),
            events
        )
    }

    @Test
    fun setAppsAndLogout() {
        var loggedOut = false
        LiveEventBus.get(LogoutEvent::class.java).observeForever { loggedOut = true }
        val a = open()
        a.binding.tvSetApps.performClick()
        // Set-apps starts its screen with "type" set to 1, as it does from the main screen.
        assertEquals(1, shadowOf(a).nextStartedActivity.getIntExtra("type", 0))
        a.binding.tvLogout.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the confirm before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertFalse(next.getBooleanExtra("from", true))
        // the main screen under this one goes with the cleared task
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertTrue(loggedOut && a.isFinishing)
    }
}
