/*
 * Each connect hangs up the current call first, and the new call runs only after the old call's
 * ending job completes. call and job always change together, and hangUp clears both before it
 * waits. Disconnect and revoke stop the service only after the hang-up finishes, and revoke also
 * reports being offline.
 */
package dravero.osc.service

import android.content.Intent
import android.net.VpnService
import androidx.preference.PreferenceManager
import com.jeremyliao.liveeventbus.LiveEventBus
import dravero.osc.client.control.CallException
import dravero.osc.client.control.SstpCall
import dravero.osc.client.control.notifyOffline
import dravero.osc.event.ConnectStatusEvent
import dravero.osc.event.StatusConstant
import dravero.osc.preference.OscPreference
import dravero.osc.preference.accessor.getSetPrefValue
import dravero.osc.preference.accessor.getStringPrefValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The VPN: "dravero.osc.connect" runs an SSTP call to the saved server (in place of any running
 * one), "dravero.osc.disconnect" ends it. The call's states go out as [ConnectStatusEvent]s.
 */
class SstpVpnService : VpnService() {
    /**
     * The SupervisorJob keeps one failed coroutine from cancelling the scope, so later connects
     * can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var call: SstpCall? = null
    private var job: Job? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "dravero.osc.connect" -> connect()
            "dravero.osc.disconnect" -> hangUp().let { ending -> scope.launch { ending.join(); stopSelf() } }
        }
        // If the process is killed, the system does not restart the service unless a new intent
        // arrives.
        return START_NOT_STICKY
    }

    override fun onRevoke() {
        val ending = hangUp()
        scope.launch {
            ending.join()
            notifyOffline()
            stopSelf()
        }
    }

    override fun onDestroy() {
        // This only starts the hang-up; nothing waits for the returned job.
        hangUp()
        super.onDestroy()
    }

    private fun connect() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val c = SstpCall(
            this, scope,
            getStringPrefValue(OscPreference.HOME_HOSTNAME, prefs),
            getStringPrefValue(OscPreference.HOME_USERNAME, prefs),
            getStringPrefValue(OscPreference.HOME_PASSWORD, prefs),
            getSetPrefValue(OscPreference.ALLOWED_APPS, prefs),
        )
        // hangUp runs after the new call is built but before it is stored, so it ends the previous
        // call and not this one.
        val previous = hangUp()
        call = c
        job = scope.launch {
            // Waiting here keeps back-to-back connects in order. Call A is fully ended before call
            // B starts running.
            previous.join()
            try {
                c.run { post(StatusConstant.CONNECTED, "已连接") }
            } catch (e: CallException) {
                // 6: an established call dropped; 3: the set-up failed
                post(if (c.isUp) StatusConstant.CLOSE_WIFI else StatusConstant.CONNECT_ERROR, e.message.orEmpty())
            }
        }
    }

    /** Ends the running call, if any, cleanly; the returned job completes once it is over. */
    private fun hangUp(): Job {
        // The fields are read and cleared before any waiting, so a second hangUp right after this
        // one finds nothing and returns a job that completes at once.
        val c = call
        val j = job
        call = null
        job = null
        val ending = c?.disconnect()
        return scope.launch {
            // Also joining j means the returned job completes only after the coroutine that ran
            // the call has finished, including its status posting.
            ending?.join()
            j?.join()
        }
    }

    private fun post(status: Int, message: String) =
        LiveEventBus.get(ConnectStatusEvent::class.java).post(ConnectStatusEvent(status, message))
}
