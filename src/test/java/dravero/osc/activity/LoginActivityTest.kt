/*
 * Drives the login screen against the backend started by TestHost. It covers a login with remember
 * and auto-login ticked, refusal of empty or wrong credentials, and the update dialog and link
 * taps. Results arrive from HTTP calls, so the tests poll the main looper with TestHost.waitFor.
 */
package dravero.osc.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import dravero.osc.R
import dravero.osc.TestHost
import dravero.osc.http.HttpConstant
import dravero.osc.preference.OscPreference.HOME_USERNAME
import dravero.osc.preference.accessor.getStringPrefValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Also the app's start: the launcher intent opens this screen, which logs in with the back end
 * stand-in's account and lands on the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // This must run before launch, so the API service exists, with its main-thread callbacks,
        // before the activity makes requests.
        TestHost.setUp()
    }

    private fun launch(from: Boolean = true): LoginActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The non-null assertion fails if no launcher activity is declared for the package.
        intent.component = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.let { android.content.ComponentName(it.packageName, it.name) }
        // from=false is the state after logout, where the test expects no automatic login.
        return Robolectric.buildActivity(LoginActivity::class.java, intent.putExtra("from", from)).setup().get()
    }
    private fun login(a: LoginActivity, user: String, password: String) {
        a.findViewById<EditText>(R.id.et_username)!!.setText(user)
        a.findViewById<EditText>(R.id.et_password)!!.setText(password)
        a.findViewById<View>(R.id.tv_login)!!.performClick()
    }
    /**
     * Returns the class name of the next activity this screen started, or null. Each call consumes
     * that entry.
     */
    private fun opened(a: LoginActivity) = shadowOf(a).nextStartedActivity?.component?.className

    @Test
    fun logsInRemembersAndLogsInByItself() {
        val a = launch()
        // Ticking both boxes before login stores the account, so the next launch can log in
        // without input.
        a.findViewById<CheckBox>(R.id.cb_re_password)!!.isChecked = true
        a.findViewById<CheckBox>(R.id.cb_auto_login)!!.isChecked = true
        login(a, "demo", "demo123")
        TestHost.waitFor { a.isFinishing }
        assertEquals(MainActivity::class.java.name, opened(a))
        // The saved VPN username comes from the login response, not from the typed account.
        assertEquals("vpnuser1", getStringPrefValue(HOME_USERNAME, PreferenceManager.getDefaultSharedPreferences(app)))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("账号：demo", main.findViewById<TextView>(R.id.tv_user)!!.text.toString())
        assertEquals("到期时间：2024-01-01 00:00:00", main.findViewById<TextView>(R.id.tv_time)!!.text.toString())
        // A second launch with from=true logs in by itself and opens MainActivity.
        val again = launch()
        TestHost.waitFor { again.isFinishing }
        assertEquals(MainActivity::class.java.name, opened(again))
        val afterLogout = launch(false)
        // After logout the remembered password is filled in, but no login happens. Waiting for a
        // dialog gives the screen time to act before the test asserts that nothing opened.
        assertEquals("demo123", afterLogout.findViewById<EditText>(R.id.et_password)!!.text.toString())
        TestHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertNull(opened(afterLogout))
    }

    @Test
    fun refusesEmptyFieldsAndShowsTheServersMessage() {
        val a = launch()
        login(a, "demo", "")
        // This toast is checked right after idling, without waiting on the network.
        assertEquals("请输入账号和密码", TestHost.toast())
        login(a, "demo", "wrong")
        // The wrong-password toast arrives asynchronously, so the test polls for it.
        TestHost.waitFor { TestHost.toast() == "账号或密码错误" }
        assertNull(opened(a))
    }

    @Test
    fun updateDialogAndLinks() {
        val a = launch()
        // The dialog appears only after an HTTP response, so the test waits for it. Its positive
        // button starts an activity with the download address as data.
        TestHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://127.0.0.1:18702/download/osc.apk", shadowOf(a).nextStartedActivity.dataString)
        // Each link tap starts an activity whose data is checked right away, consuming that
        // started activity.
        a.findViewById<View>(R.id.tv_gw)!!.performClick()
        assertEquals("http://www.vendor.example/", shadowOf(a).nextStartedActivity.dataString)
        a.findViewById<View>(R.id.tv_lainxi)!!.performClick()
        assertEquals(HttpConstant.LIANXI_URL, shadowOf(a).nextStartedActivity.dataString)
    }
}
