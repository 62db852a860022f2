/*
 * Runs SstpVpnService against an SstpServer on loopback and checks the ConnectStatusEvent codes it
 * posts. These are 2 on connect, 3 on a wrong password, 6 on a server drop and 7 on revoke, with
 * nothing beyond 2 on a clean disconnect. ping checks that IP packets cross the tunnel both ways,
 * and MsChapV2 is checked against fixed vectors. The TunnelBuilder shadow makes establish() hand
 * the service one end of a connected UDP pair, while the test writes and reads on the other end,
 * apps. setUp builds a fresh pair and registers the observer, and tearDown undoes both, so no
 * status reaches the next test.
 */
package dravero.osc.service

import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import com.jeremyliao.liveeventbus.LiveEventBus
import dravero.osc.client.MsChapV2
import dravero.osc.event.ConnectStatusEvent
import dravero.osc.preference.OscPreference
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import stubs.sstp.SstpServer
import java.io.FileDescriptor
import java.net.DatagramPacket
import java.net.InetSocketAddress
import java.net.StandardProtocolFamily
import java.nio.ByteBuffer
import java.nio.channels.DatagramChannel

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SstpVpnServiceTest.TunnelBuilder::class])
class SstpVpnServiceTest {
    /**
     * The OS's tunnel: one end of a connected loopback UDP pair, so one packet a datagram. Its
     * descriptor is taken by reflection (surefire's --add-opens java.base/sun.nio.ch and java.io).
     */
    @Implements(VpnService.Builder::class)
    class TunnelBuilder {
        @RealObject
        private lateinit var builder: VpnService.Builder

        @Implementation
        protected fun addAllowedApplication(packageName: String): VpnService.Builder {
            // Records each package the service allows, so the PAP test can see the saved
            // ALLOWED_APPS reach the builder. Returning the real builder keeps chained calls
            // working.
            allowed += packageName
            return builder
        }

        @Implementation
        protected fun establish(): ParcelFileDescriptor {
            // Reads DatagramChannel's private "fd" field, so the service's reads and writes go
            // straight to tunnelEnd's socket.
            val fd = tunnelEnd.javaClass.getDeclaredField("fd").apply { isAccessible = true }
            return ParcelFileDescriptor(fd.get(tunnelEnd) as FileDescriptor)
        }
    }

    companion object {
        /**
         * Robolectric creates the shadow itself, so setUp hands it the channel through this static
         * state.
         */
        lateinit var tunnelEnd: DatagramChannel
        val allowed = mutableListOf<String>()

        // the client closes the descriptor: its channel is kept, never closed nor collected
        val kept = mutableListOf<DatagramChannel>()
    }

    private lateinit var apps: DatagramChannel
    private lateinit var server: SstpServer
    private var service: ServiceController<SstpVpnService>? = null
    /**
     * Filled on the main looper, so a status only shows up here once await has idled the looper.
     */
    private val statuses = mutableListOf<ConnectStatusEvent>()
    private val observer = Observer<ConnectStatusEvent> { statuses += it }

    @Before
    fun setUp() {
        // Both channels are bound to free ports and connected to each other, so read and write
        // need no address and each datagram carries one packet.
        val (a, b) = List(2) { DatagramChannel.open(StandardProtocolFamily.INET).bind(InetSocketAddress("127.0.0.1", 0)) }
        a.connect(b.localAddress)
        b.connect(a.localAddress)
        tunnelEnd = a.also { kept += it }
        apps = b
        LiveEventBus.get(ConnectStatusEvent::class.java).observeForever(observer)
    }

    @After
    fun tearDown() {
        service?.destroy()
        if (::server.isInitialized) server.close()
        LiveEventBus.get(ConnectStatusEvent::class.java).removeObserver(observer)
        apps.close()
    }

    @Test
    fun papConnectsWithTheChosenAppsAndRelaysPing() {
        // allowed is static, so entries left by earlier tests are cleared first.
        allowed.clear()
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putStringSet(OscPreference.ALLOWED_APPS.name, setOf("com.example.browser")).commit()
        connect(chap = false)
        assertEquals("已连接", awaitStatus(2).message)
        assertEquals(listOf("com.example.browser"), allowed)
        ping()
    }

    @Test
    fun msChapV2ConnectsAndRelaysPing() {
        connect(chap = true)
        awaitStatus(2)
        assertTrue("bound" in server.events)
        ping()
    }

    @Test
    fun wrongPasswordFailsSetUp() {
        connect(chap = true, password = "wrong")
        assertEquals("认证失败", awaitStatus(3).message)
    }

    @Test
    fun serverDropIsStatus6() {
        connect(chap = true)
        awaitStatus(2)
        server.drop()
        awaitStatus(6)
    }

    @Test
    fun disconnectClosesCallCleanlyAndStops() {
        val vpn = connect(chap = true)
        awaitStatus(2)
        // The disconnect action is given straight to the running service. The assert afterwards
        // shows that it posts no status after 2, neither 6 nor 7.
        vpn.onStartCommand(Intent("dravero.osc.disconnect"), 0, 2)
        await { "clean disconnect" in server.events && shadowOf(vpn).isStoppedBySelf }
        assertEquals(listOf(2), statuses.map { it.status })
    }

    @Test
    fun revokePostsStatus7() {
        val vpn = connect(chap = false)
        awaitStatus(2)
        vpn.onRevoke()
        awaitStatus(7)
    }

    @Test
    fun msChapV2MatchesRfcVectors() {
        // RFC 2759 9.2 and RFC 3079 3.5.3
        val m = MsChapV2("User", "clientPass", hex("5B5D7C7D7B3F2F3E3C2C602132262628"), hex("21402324255E262A28295F2B3A337C7E"))
        assertArrayEquals(hex("82309ECD8D708B5EA08FAA3981CD83544233114A3D85D6DF"), m.ntResponse)
        assertEquals("S=407A5589115FD0D6209F510FE9C04566932CDA56", m.authenticatorResponse)
        // the RFC's SendStartKey128 is the server's send key, so the client's receive key
        assertArrayEquals(hex("8B7CDC149B993A1BA118CB153F56DCCB"), m.masterReceiveKey)
    }

    /** Starts the stand-in, saves the login as the app does, and starts the service to connect. */
    private fun connect(chap: Boolean, password: String = "vpnpass1"): SstpVpnService {
        // A new server is made for each connect, and the saved login points at it on 127.0.0.1.
        // password differs only in the wrong-password test.
        server = SstpServer(chap)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString(OscPreference.HOME_HOSTNAME.name, "127.0.0.1")
            .putString(OscPreference.HOME_USERNAME.name, "vpnuser1")
            .putString(OscPreference.HOME_PASSWORD.name, password)
            .commit()
        // Creates the service and delivers the connect intent with flags 0 and start id 1, as a
        // start from the app would.
        service = Robolectric.buildService(SstpVpnService::class.java, Intent("dravero.osc.connect")).create().startCommand(0, 1)
        return service!!.get()
    }

    /** An ICMP echo request to the stand-in's gateway goes in; its reply comes out. */
    private fun ping() {
        // 20 header bytes plus 8 more, 28 in all. Offsets 12 and 16 are the IPv4 source and
        // destination, filled with the client and gateway addresses.
        val ip = hex("4500001C00000000400100000000000000000000") + hex("0800F7FE00010000")
        SstpServer.CLIENT.copyInto(ip, 12)
        SstpServer.GATEWAY.copyInto(ip, 16)
        apps.write(ByteBuffer.wrap(ip))
        val reply = DatagramPacket(ByteArray(1500), 1500)
        // The 10-second timeout makes a lost reply fail the test instead of hanging it.
        apps.socket().apply { soTimeout = 10_000 }.receive(reply)
        assertEquals(28, reply.length)
        // The reply has source and destination swapped. Byte 20, the first after the 20-byte
        // header, is the ICMP type, and 0 means echo reply.
        assertArrayEquals(SstpServer.GATEWAY + SstpServer.CLIENT, reply.data.copyOfRange(12, 20))
        assertEquals(0, reply.data[20].toInt())
    }

    private fun awaitStatus(status: Int): ConnectStatusEvent {
        // Gives the first event with that code, not the latest.
        await { statuses.any { it.status == status } }
        return statuses.first { it.status == status }
    }

    /**
     * Polls for up to 30 seconds and idles the main looper each round so bus posts reach the
     * observer. On timeout the failure message lists the statuses seen.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out; statuses $statuses", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Two hex digits make one byte, in either case. An odd last character is dropped.
     */
    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
}
