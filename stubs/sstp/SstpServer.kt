// Stand-in for the service's SSTP VPN servers, none of which can be had here: a small SSTP server on
// 127.0.0.1:443, written from the public specifications (MS-SSTP; RFC 1661, 1334, 2759, 3079, 1332,
// 1877). TLS with a self-signed certificate made at start (JDK keytool); the HTTP answer; Call
// Connect Ack with a fresh nonce; LCP asking for PAP or MS-CHAPv2; the account check (the VPN
// credentials the back end's stand-in hands out); the crypto binding check (certificate hash,
// compound MAC); IPCP giving CLIENT with DNS GATEWAY; echo; pings to GATEWAY answered through the
// tunnel; drop() for a dropped call. The service's tests start it in-process.
package stubs.sstp

import dravero.osc.client.MsChapV2
import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

/** An SSTP server on 127.0.0.1:443; `SstpServer(chap = true).use { ... }`. */
class SstpServer(
    private val chap: Boolean,
    private val accounts: Map<String, String> = mapOf("vpnuser1" to "vpnpass1", "vpnuser2" to "vpnpass2"),
) : AutoCloseable {
    /** What the calls did, in order: "bound", "auth failed", "binding failed", "clean disconnect". */
    val events = LinkedBlockingQueue<String>()
    private val sockets = CopyOnWriteArrayList<Socket>()
    private val listener = tls.serverSocketFactory.createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))

    init {
        thread(isDaemon = true) {
            while (true) {
                val s = try { listener.accept() } catch (e: IOException) { break }
                sockets += s
                thread(isDaemon = true) { runCatching { Call(s).serve() }; s.close() }
            }
        }
    }

    /** Drops every call at once, without a word. */
    fun drop() = sockets.forEach { it.close() }

    override fun close() {
        listener.close()
        drop()
    }

    private inner class Call(s: Socket) {
        private val input = DataInputStream(s.getInputStream().buffered())
        private val output: OutputStream = s.getOutputStream()
        private val nonce = random(32)
        private var hlak = ByteArray(32)
        private var challenge = ByteArray(0)
        private var clientLcpOk = false
        private var ourLcpOk = false

        fun serve() {
            val request = generateSequence { readLine() }.takeWhile { it.isNotEmpty() }.toList()
            if (!request.first().startsWith("SSTP_DUPLEX_POST /sra_{BA195980-CD49-458b-9E23-C84EE0ADCD75}/ ")) {
                return output.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".toByteArray())
            }
            output.write("HTTP/1.1 200 OK\r\nContent-Length: 18446744073709551615\r\n\r\n".toByteArray())
            while (true) {
                val head = ByteArray(4).also { input.readFully(it) }
                val body = ByteArray((ByteBuffer.wrap(head).getShort(2).toInt() and 0xFFF) - 4)
                input.readFully(body)
                if (head[1].toInt() and 1 == 1) {
                    if (!control(ByteBuffer.wrap(body), head + body)) return
                } else {
                    ppp(ByteBuffer.wrap(body))
                }
            }
        }

        private fun readLine(): String {
            val line = StringBuilder()
            var c = input.read()
            while (c != '\n'.code) {
                if (c < 0) throw IOException("closed")
                if (c != '\r'.code) line.append(c.toChar())
                c = input.read()
            }
            return line.toString()
        }

        /** One control message (MS-SSTP 2.2.9-2.2.16); false when the call is over. */
        private fun control(b: ByteBuffer, whole: ByteArray): Boolean {
            when (b.short.toInt()) {
                // Any Call Connect Request gets an Ack because its Encapsulated Protocol attribute
                // is never read, whereas under MS-SSTP the server answers a protocol it does not
                // support with a Call Connect Nak.
                1 -> {
                    sendControl(2, attribute(4, bytes(0, 0, 0, 2) + nonce))
                    // This Configure-Request goes out once, with id 1, and is never resent, unlike
                    // RFC 1661, whose restart timer sends it again until it is acknowledged.
                    ppp(LCP, 1, 1, option(3, if (chap) bytes(0xC2, 0x23, 0x81) else bytes(0xC0, 0x23)) +
                        option(5, random(4)))
                }
                4 -> {
                    // Crypto Binding attribute: 4 header, 3 reserved, bitmask, nonce, cert hash, MAC
                    val mac = whole.copyOfRange(80, 112)
                    val zeroed = whole.copyOf(80) + ByteArray(32)
                    val cmk = hmac(hlak, "SSTP inner method derived CMK".toByteArray() + bytes(0x20, 0, 1))
                    val ok = whole.copyOfRange(16, 48).contentEquals(nonce) &&
                        whole.copyOfRange(48, 80).contentEquals(sha256(cert)) && hmac(cmk, zeroed).contentEquals(mac)
                    events += if (ok) "bound" else "binding failed"
                    if (!ok) sendControl(5)
                    return ok
                }
                5 -> return false
                6 -> {
                    sendControl(7)
                    events += "clean disconnect"
                    return false
                }
                // Echo requests from the client are answered, but this side never sends an echo
                // request of its own, while an MS-SSTP server sends one when its hello timer runs
                // out.
                8 -> sendControl(9)
            }
            return true
        }

        private fun ppp(b: ByteBuffer) {
            if (b.getShort(0) == 0xFF03.toShort()) b.position(2)
            val proto = b.short.toInt() and 0xFFFF
            if (proto == 0x0021) return ping(ByteArray(b.remaining()).also { b.get(it) })
            val code = b.get().toInt()
            val id = b.get().toInt()
            val data = ByteArray((b.short.toInt() and 0xFFFF) - 4).also { b.get(it) }
            // Frames of any protocol not named here are dropped without the LCP Protocol-Reject
            // that RFC 1661 calls for.
            when (proto) {
                // A Configure-Nak or Configure-Reject from the client is ignored instead of being
                // met with a new Configure-Request, and an Echo-Request gets no Echo-Reply,
                // although RFC 1661 calls for both.
                LCP -> when (code) {
                    1 -> { ppp(LCP, 2, id, data); clientLcpOk = true }
                    2 -> ourLcpOk = true
                    5 -> ppp(LCP, 6, id, ByteArray(0))
                }
                PAP -> if (code == 1) {
                    val user = String(data, 1, data[0].toInt())
                    val pass = String(data, 2 + data[0], data[1 + data[0]].toInt())
                    if (accounts[user] == pass) authOk(PAP, 2, id, bytes(0)) else authFailed(PAP, 3, id, bytes(0))
                }
                CHAP -> if (code == 2) chapResponse(id, data)
                IPCP -> if (code == 1) ipcpRequest(id, data)
            }
            if (proto == LCP && chap && clientLcpOk && ourLcpOk && challenge.isEmpty()) {
                // The challenge is sent once and never resent if no response comes, unlike RFC
                // 1994 CHAP, whose authenticator retransmits it on a timeout.
                challenge = random(16)
                ppp(CHAP, 1, 1, bytes(16) + challenge + "stand-in".toByteArray())
            }
        }

        private fun chapResponse(id: Int, data: ByteArray) {
            // Value-Size 49: Peer-Challenge 16, reserved 8, NT-Response 24, flags; then the name
            val peer = data.copyOfRange(1, 17)
            val response = data.copyOfRange(25, 49)
            val user = String(data, 50, data.size - 50)
            // the same RFC 2759 / 3079 steps as the client's, whose test checks them against the RFC vectors
            val m = accounts[user]?.let { MsChapV2(user, it, challenge, peer) }
            if (m == null || !m.ntResponse.contentEquals(response)) {
                return authFailed(CHAP, 4, id, "E=691 R=0 C=${hex(random(16))} V=3 M=denied".toByteArray())
            }
            // server HLAK = MasterReceiveKey | MasterSendKey (MS-SSTP 3.2.5.2.4): the client's send key, then its receive key
            hlak = m.masterSendKey + m.masterReceiveKey
            authOk(CHAP, 3, id, "${m.authenticatorResponse} M=welcome".toByteArray())
        }

        private fun authOk(proto: Int, code: Int, id: Int, message: ByteArray) {
            ppp(proto, code, id, message)
            ppp(IPCP, 1, 1, option(3, GATEWAY))
        }

        private fun authFailed(proto: Int, code: Int, id: Int, message: ByteArray) {
            ppp(proto, code, id, message)
            events += "auth failed"
        }

        /** Hands out [CLIENT] and DNS [GATEWAY] by Nak; there is no secondary DNS (Reject). */
        private fun ipcpRequest(id: Int, data: ByteArray) {
            val want = mapOf(3 to CLIENT, 129 to GATEWAY)
            var rejects = ByteArray(0)
            var naks = ByteArray(0)
            var i = 0
            while (i < data.size) {
                val type = data[i].toInt() and 0xFF
                val value = data.copyOfRange(i + 2, i + data[i + 1])
                val w = want[type]
                if (w == null) rejects += data.copyOfRange(i, i + data[i + 1]) else if (!w.contentEquals(value)) naks += option(type, w)
                i += data[i + 1]
            }
            when {
                rejects.isNotEmpty() -> ppp(IPCP, 4, id, rejects)
                naks.isNotEmpty() -> ppp(IPCP, 3, id, naks)
                else -> ppp(IPCP, 2, id, data)
            }
        }

        /** Answers an ICMP echo request (RFC 792) sent to [GATEWAY]. */
        private fun ping(ip: ByteArray) {
            val h = (ip[0].toInt() and 0x0F) * 4
            if (ip[9].toInt() != 1 || ip[h].toInt() != 8 || !ip.copyOfRange(16, 20).contentEquals(GATEWAY)) return
            val reply = ip.copyOf()
            ip.copyInto(reply, 12, 16, 20)
            ip.copyInto(reply, 16, 12, 16)
            reply[h] = 0
            sum(reply, h, reply.size, h + 2)
            sum(reply, 0, h, 10)
            send(bytes(0x10, 0) + short(reply.size + 8) + bytes(0xFF, 3, 0, 0x21) + reply)
        }

        private fun sum(b: ByteArray, from: Int, to: Int, at: Int) {
            b[at] = 0
            b[at + 1] = 0
            var s = 0
            for (i in from until to step 2) {
                s += (b[i].toInt() and 0xFF shl 8) + if (i + 1 < to) b[i + 1].toInt() and 0xFF else 0
            }
            while (s > 0xFFFF) s = (s and 0xFFFF) + (s shr 16)
            short(s.inv()).copyInto(b, at)
        }

        private fun ppp(proto: Int, code: Int, id: Int, data: ByteArray) =
            send(bytes(0x10, 0) + short(data.size + 12) + bytes(0xFF, 3) + short(proto) + bytes(code, id) +
                short(data.size + 4) + data)

        private fun sendControl(type: Int, vararg attributes: ByteArray) {
            val all = attributes.fold(ByteArray(0), ByteArray::plus)
            send(bytes(0x10, 1) + short(all.size + 8) + short(type) + short(attributes.size) + all)
        }

        private fun send(packet: ByteArray) = synchronized(output) { output.write(packet); output.flush() }
    }

    companion object {
        /** The stand-in's own address inside the tunnel (TEST-NET-1), and the one it gives out. */
        val GATEWAY = bytes(192, 0, 2, 1)
        val CLIENT = bytes(192, 0, 2, 2)
        private const val LCP = 0xC021
        private const val PAP = 0xC023
        private const val CHAP = 0xC223
        private const val IPCP = 0x8021
        private val rng = SecureRandom()
        private lateinit var cert: ByteArray

        /** A self-signed RSA certificate, made once by keytool; no key material is kept. */
        private val tls: SSLContext by lazy {
            val store = File.createTempFile("sstp", ".p12").apply { delete(); deleteOnExit() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            ProcessBuilder(keytool, "-genkeypair", "-keystore", store.path, "-storetype", "PKCS12", "-storepass",
                "stand-in", "-alias", "sstp", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2")
                .redirectErrorStream(true).start().waitFor()
            val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "stand-in".toCharArray()) } }
            cert = keys.getCertificate("sstp").encoded
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(keys, "stand-in".toCharArray())
            SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        }

        private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }
        private fun short(v: Int) = bytes(v shr 8, v)
        private fun option(type: Int, value: ByteArray) = bytes(type, value.size + 2) + value
        private fun attribute(id: Int, value: ByteArray) = bytes(0, id) + short(value.size + 4) + value
        private fun random(n: Int) = ByteArray(n).also { rng.nextBytes(it) }
        private fun hex(b: ByteArray) = b.joinToString("") { "%02X".format(it) }
        private fun sha256(b: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(b)
        private fun hmac(key: ByteArray, data: ByteArray): ByteArray =
            Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data)
    }
}
