/*
 * Runs one SSTP VPN connection from TCP connect to tunnel teardown. run opens TLS and the HTTP
 * channel, sends Call Connect Request, then reads packets in a loop: control packets go to handle,
 * data packets to ppp, which steps LCP, then PAP or MS-CHAPv2, then IPCP. Once IPCP is open both
 * ways, establish builds the VpnService tunnel and starts relay, which copies outgoing packets
 * into the call while ppp writes incoming IPv4 packets to the tunnel. Every end passes through
 * abort or disconnect, which record the first reason and close the socket and tunnel, unblocking
 * every read.
 */
package dravero.osc.client.control

import android.net.VpnService
import android.os.ParcelFileDescriptor
import dravero.osc.client.MsChapV2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.DataInputStream
import java.io.EOFException
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

/** Why a call ended, in words for the user. */
class CallException(message: String) : Exception(message)

/**
 * One SSTP call (MS-SSTP) to [host]:443 carrying PPP (RFC 1661): LCP, PAP or MS-CHAPv2, IPCP;
 * then IPv4 packets go both ways between the call and the VPN tunnel.
 */
class SstpCall(
    private val service: VpnService,
    private val scope: CoroutineScope,
    private val host: String,
    private val user: String,
    private val password: String,
    private val allowedApps: Set<String>,
) {
    /** True once the tunnel is up: an end after that is a drop, one before a failed set-up. */
    @Volatile
    var isUp = false
        private set

    /**
     * Plain socket under the TLS layer; closing it makes the read loop in run throw.
     */
    private val raw = Socket()
    private lateinit var out: OutputStream
    /**
     * First reason the call ended, null while it runs; REQUESTED marks an end asked for through
     * disconnect.
     */
    @Volatile private var reason: String? = null
    /**
     * Time of the last packet read, checked by the echo timer.
     */
    @Volatile private var lastRx = 0L
    /**
     * Completed when the server acks our Call Disconnect.
     */
    private val disconnectAck = CompletableDeferred<Unit>()
    private var onUp: () -> Unit = {}
    /**
     * Set once by establish; being non-null also keeps IPCP from building a second tunnel.
     */
    @Volatile private var tunnel: ParcelFileDescriptor? = null
    private var tunnelOut: FileOutputStream? = null

    private val random = SecureRandom()
    /**
     * Our LCP magic number, random per call, and also put into our Echo-Replies.
     */
    private val magic = ByteArray(4).also { random.nextBytes(it) }
    /**
     * nonce comes from Call Connect Ack and certHash from the TLS handshake; both go into the
     * Crypto Binding sent by authenticated.
     */
    private var nonce = ByteArray(32)
    private var certHash = ByteArray(32)
    /**
     * Our LCP options: MRU (1) set to MTU, and the magic number (5).
     */
    private val lcp = Request(LCP, linkedMapOf(1 to u16(MTU), 5 to magic))
    private val ipcp = Request(IPCP, linkedMapOf(3 to ByteArray(4), 129 to ByteArray(4), 131 to ByteArray(4)))
    /**
     * Whether we acked the peer's own Configure-Request; a layer is open only when this and our
     * Request's acked are both true.
     */
    private var lcpPeerAcked = false
    private var ipcpPeerAcked = false
    /**
     * Protocol the peer named in its LCP auth option; 0 means it asked for none.
     */
    private var auth = 0
    private var authStarted = false
    private var chap: MsChapV2? = null

    /** Runs the call until it ends; returns normally only when [disconnect] ended it. */
    suspend fun run(onUp: () -> Unit): Unit = withContext(Dispatchers.IO) {
        this@SstpCall.onUp = onUp
        // Setup watchdog and keep-alive in one coroutine: at SETUP_MS it aborts a call that isn't
        // up, then every ECHO_MS it sends an Echo Request if nothing was read for that long; send
        // errors are ignored here.
        val timer = launch {
            delay(SETUP_MS)
            if (!isUp) abort("连接超时")
            while (true) {
                // MS-SSTP hello: an Echo Request after a quiet spell; a silent server times the read out
                delay(ECHO_MS)
                if (System.currentTimeMillis() - lastRx >= ECHO_MS) runCatching { send(control(ECHO_REQUEST)) }
            }
        }
        try {
            val input = open()
            send(control(CONNECT_REQUEST, attr(1, u16(1))))
            // Left only by an exception: a read failing after close, a fail in a handler, or the
            // read timeout.
            while (true) handle(read(input))
        } catch (e: Exception) {
            // abort keeps the first reason, so after disconnect or fail this message is dropped;
            // out still unset means the call ended before TLS was ready.
            abort(
                when {
                    e is SocketTimeoutException -> "回显超时"
                    !::out.isInitialized -> "TLS 连接失败"
                    else -> "读取错误"
                }
            )
        } finally {
            timer.cancel()
        }
        // REQUESTED returns normally; any other reason is thrown for the caller to report.
        val why = reason.orEmpty()
        if (why != REQUESTED) throw CallException(why)
    }

    /** Ends the call at the app's wish: Call Disconnect, a short wait for its Ack, then close. */
    fun disconnect(): Job {
        // Set before closing, so the read error that the close causes counts as requested.
        reason = REQUESTED
        return scope.launch {
            // If the send fails there is no Ack to wait for; either way the call closes within
            // about 3 s.
            if (runCatching { send(control(DISCONNECT)) }.isSuccess) {
                withTimeoutOrNull(3000) { disconnectAck.await() }
            }
            close()
        }
    }

    private fun abort(why: String) {
        // The reader, timer and relay coroutines can all end the call; only the first reason is
        // kept.
        synchronized(this) { if (reason == null) reason = why }
        close()
    }

    private fun fail(why: String): Nothing {
        abort(why)
        // The throw unwinds the read loop in run.
        throw IOException(why)
    }

    private fun close() {
        runCatching { raw.close() }
        runCatching { tunnel?.close() }
    }

    /** TLS (any certificate: servers go by IP with their own), then the HTTP request of MS-SSTP 2.1. */
    private fun open(): DataInputStream {
        // protect sends this socket outside the VPN, so the call's own traffic doesn't loop back
        // through its tunnel.
        service.protect(raw)
        raw.connect(InetSocketAddress(host, 443), SETUP_MS.toInt())
        // Reads block at most IDLE_MS; the echo timer asks a live server to answer well within
        // that.
        raw.soTimeout = IDLE_MS
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
        }
        val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), null) }
        // TLS layered on the connected socket; with autoClose true, closing it closes raw too.
        val tls = context.socketFactory.createSocket(raw, host, 443, true) as SSLSocket
        tls.startHandshake()
        // SHA-256 of the server's leaf certificate, kept for the Crypto Binding.
        certHash = MessageDigest.getInstance("SHA-256").digest(tls.session.peerCertificates[0].encoded)
        out = tls.outputStream
        // Content-Length is the largest unsigned 64-bit value, since the body is the whole duplex
        // stream.
        send(
            ("SSTP_DUPLEX_POST /sra_{BA195980-CD49-458b-9E23-C84EE0ADCD75}/ HTTP/1.1\r\nHost: $host\r\n" +
                "Content-Length: 18446744073709551615\r\nSSTPCORRELATIONID: {${UUID.randomUUID()}}\r\n\r\n").toByteArray()
        )
        val input = DataInputStream(tls.inputStream.buffered())
        // Status line first, then headers skipped up to the blank line; only the code is checked,
        // so "HTTP/1.1 200 OK" splits to 200 and passes.
        val status = line(input)
        while (line(input).isNotEmpty()) continue
        if (status.split(' ').getOrNull(1) != "200") fail("HTTP 应答错误")
        return input
    }

    private fun line(input: DataInputStream): String {
        val b = StringBuilder()
        while (true) {
            // Reads byte by byte; trimming removes the carriage return before the newline, and EOF
            // before a line ends throws.
            when (val c = input.read()) {
                -1 -> throw EOFException()
                '\n'.code -> return b.trim().toString()
                else -> b.append(c.toChar())
            }
        }
    }

    private fun read(input: DataInputStream): ByteArray {
        val head = ByteArray(4).also { input.readFully(it) }
        // The length is the low 12 bits of bytes 2 and 3 and counts the 4-byte header; for example
        // 10 00 00 2C is 44 bytes, so 40 more are read.
        val p = head.copyOf(u16(head, 2) and 0xFFF)
        input.readFully(p, 4, p.size - 4)
        lastRx = System.currentTimeMillis()
        return p
    }

    /**
     * Reader, timer, relay and disconnect all send; locking on out keeps each packet whole on the
     * stream.
     */
    private fun send(p: ByteArray) = synchronized(out) {
        out.write(p)
        out.flush()
    }

    /**
     * PPP inside an SSTP data packet: address FF, control 03, protocol, then code, id and a length
     * that counts its own 4 header bytes.
     */
    private fun sendPpp(proto: Int, code: Int, id: Int, data: ByteArray = ByteArray(0)) =
        send(frame(0, bytes(0xFF, 3) + u16(proto) + bytes(code, id) + u16(data.size + 4) + data))

    private fun handle(p: ByteArray) {
        // Bit 0 of byte 1 is the C bit: clear for data, set for control packets, whose message
        // type sits at bytes 4 and 5.
        if (p[1].toInt() and 1 == 0) return ppp(p)
        when (u16(p, 4)) {
            CONNECT_ACK -> {
                // Crypto Binding Request attribute: reserved, hash bitmask, nonce
                nonce = p.copyOfRange(16, 48)
                // The 8-byte control header, the 4-byte attribute header, 3 reserved bytes and the
                // bitmask put the 32 nonce bytes at 16 to 47; LCP begins only after this Ack.
                lcp.send()
            }
            CONNECT_NAK -> fail("SSTP 协商失败")
            ECHO_REQUEST -> send(control(ECHO_RESPONSE))
            DISCONNECT -> {
                // Acked before failing, so the server gets its answer before the socket closes.
                send(control(DISCONNECT_ACK))
                fail("服务器断开")
            }
            // Lets disconnect stop waiting early.
            DISCONNECT_ACK -> disconnectAck.complete(Unit)
            ABORT -> fail("服务器中止")
        }
    }

    private fun ppp(p: ByteArray) {
        // address and control fields (FF 03) may be left out
        var i = if (u16(p, 4) == 0xFF03) 6 else 4
        // Example: 10 00 00 LL FF 03 C0 21 gives i = 6 and LCP, while 10 00 00 LL 00 21 gives i =
        // 4 and IPv4.
        val proto = u16(p, i)
        i += 2
        // IPv4 payload goes straight to the tunnel; before establish it is dropped.
        if (proto == IPV4) return tunnelOut?.write(p, i, p.size - i) ?: Unit
        val code = p[i].toInt()
        val id = p[i + 1].toInt() and 0xFF
        // The PPP length bounds the options, never past the packet's end.
        val end = minOf(p.size, i + u16(p, i + 2))
        val opts = options(p, i + 4, end)
        // Any other protocol gets an LCP Protocol-Reject (code 8) holding that protocol and its
        // packet, but only once LCP is open both ways.
        when (proto) {
            LCP -> lcp(code, id, opts, p.copyOfRange(i + 4, end))
            PAP -> if (code == 2) authenticated(ByteArray(32)) else fail("认证失败")
            CHAP -> chap(code, id, p.copyOfRange(i + 4, end))
            IPCP -> ipcp(code, id, opts)
            else -> if (lcp.acked && lcpPeerAcked) sendPpp(LCP, 8, id, u16(proto) + p.copyOfRange(i, end))
        }
    }

    private fun lcp(code: Int, id: Int, opts: List<Pair<Int, ByteArray>>, data: ByteArray) {
        when (code) {
            // Peer's Configure-Request: MRU and magic pass, auth is checked, and everything else
            // is rejected; the Nak proposes C2 23 81, CHAP with MS-CHAPv2.
            1 -> lcpPeerAcked = answer(LCP, id, opts) { type, v ->
                when (type) {
                    1, 5 -> null
                    // PAP or MS-CHAPv2 (CHAP, algorithm 0x81); anything else is turned towards MS-CHAPv2
                    3 -> if (u16(v, 0) == PAP || (u16(v, 0) == CHAP && v.getOrNull(2) == 0x81.toByte())) {
                        auth = u16(v, 0)
                        null
                    } else bytes(0xC2, 0x23, 0x81)
                    else -> REJECT
                }
            }
            // Ack, Nak or Reject of our own request.
            2, 3, 4 -> lcp.reply(code, id, opts)
            5 -> {
                sendPpp(LCP, 6, id)
                fail("服务器断开")
            }
            // Echo-Reply: our magic in place of the peer's, then the rest of its data unchanged.
            9 -> sendPpp(LCP, 10, id, magic + data.copyOfRange(4, data.size))
        }
        // Runs once, the first time LCP is open both ways.
        if (lcp.acked && lcpPeerAcked && !authStarted) {
            authStarted = true
            val u = user.toByteArray()
            val pw = password.toByteArray()
            // With no auth option asked, the link counts as authenticated at once, with a zero key
            // for the binding.
            when (auth) {
                // PAP Authenticate-Request with id 1: the user and then the password, each after a
                // length byte.
                PAP -> sendPpp(PAP, 1, 1, bytes(u.size) + u + bytes(pw.size) + pw)
                // MS-CHAPv2 waits for the server's Challenge.
                CHAP -> Unit
                else -> authenticated(ByteArray(32))
            }
        }
    }

    private fun chap(code: Int, id: Int, data: ByteArray) {
        when (code) {
            1 -> {
                // data[0] is the value size and data[1] to data[16] the 16-byte authenticator
                // challenge.
                val peer = ByteArray(16).also { random.nextBytes(it) }
                val m = MsChapV2(user, password, data.copyOfRange(1, 17), peer).also { chap = it }
                // Response value: 16-byte peer challenge, 8 zero bytes, 24-byte NT-Response and a
                // zero flag, 49 bytes in all, then the user name.
                sendPpp(CHAP, 2, id, bytes(49) + peer + ByteArray(8) + m.ntResponse + bytes(0) + user.toByteArray())
            }
            3 -> {
                val m = chap ?: return
                // The Success message must begin with the 42-character S= string; any other text
                // fails the call.
                if (!String(data).startsWith(m.authenticatorResponse)) fail("认证失败")
                // The two 16-byte master keys make the 32-byte HLAK; PAP and no auth use 32 zero
                // bytes instead.
                authenticated(m.masterSendKey + m.masterReceiveKey)
            }
            4 -> fail("认证失败")
        }
    }

    /** Authentication done: bind it to the TLS channel (MS-SSTP 3.2.5.2), then ask for an address. */
    private fun authenticated(hlak: ByteArray) {
        // CMK is HMAC-SHA256, keyed by the HLAK, over the label followed by bytes 32, 0, 1.
        val cmk = hmac(hlak, "SSTP inner method derived CMK".toByteArray() + bytes(32, 0, 1))
        // Crypto Binding attribute (3): 3 reserved bytes, SHA256, nonce, cert hash and a zero MAC
        // make 100 bytes, 112 for the whole packet; the MAC is taken over the packet with the zero
        // field, then replaces it.
        val msg = control(CONNECTED, attr(3, bytes(0, 0, 0, SHA256) + nonce + certHash + ByteArray(32)))
        send(msg.copyOf(msg.size - 32) + hmac(cmk, msg))
        // IPCP starts only after the binding is sent.
        ipcp.send()
    }

    private fun ipcp(code: Int, id: Int, opts: List<Pair<Int, ByteArray>>) {
        when (code) {
            // From the server's own request, only the address option is accepted.
            1 -> ipcpPeerAcked = answer(IPCP, id, opts) { type, _ -> if (type == 3) null else REJECT }
            2, 3, 4 -> {
                // A Reject of the address option leaves no way to get an address.
                if (code == 4 && opts.any { it.first == 3 }) fail("IPCP 协商失败")
                ipcp.reply(code, id, opts)
            }
        }
        // One tunnel per call, built the first time IPCP is open both ways.
        if (ipcp.acked && ipcpPeerAcked && tunnel == null) establish()
    }

    private fun establish() {
        // The address is a /32 and the default route sends all IPv4 into the tunnel.
        val b = service.Builder().setSession(host).setMtu(MTU)
            .addAddress(InetAddress.getByAddress(ipcp.options[3]), 32)
            .addRoute(InetAddress.getByAddress(ByteArray(4)), 0)
        listOf(129, 131).mapNotNull { ipcp.options[it] }.filter { a -> a.any { it != 0.toByte() } }
            .forEach { b.addDnsServer(InetAddress.getByAddress(it)) }
        // An app that can't be added is skipped; if none is added, every app uses the tunnel.
        allowedApps.forEach { runCatching { b.addAllowedApplication(it) } }
        val fd = b.establish() ?: fail("无法建立隧道")
        tunnel = fd
        // abort or disconnect may have run meanwhile; close then also closes the tunnel just
        // built.
        if (reason != null) return close()
        tunnelOut = FileOutputStream(fd.fileDescriptor)
        isUp = true
        // onUp runs before relay starts.
        onUp()
        // a blocking read that cancelling can't stop: it ends when the tunnel is closed
        scope.launch { relay(FileInputStream(fd.fileDescriptor)) }
    }

    /** Tunnel to call: one IPv4 packet a read, each sent as one SSTP data packet. */
    private fun relay(input: FileInputStream) {
        // 8 spare bytes ahead of the payload take the headers, so the packet is built in place.
        val buf = ByteArray(8 + MTU)
        try {
            while (reason == null) {
                val n = input.read(buf, 8, MTU)
                if (n <= 0 || reason != null) break
                // SSTP header with C clear and length n + 8, then FF 03 00 21; for example n =
                // 1392 gives length 1400, written as 05 78.
                bytes(0x10, 0, (n + 8) shr 8, n + 8, 0xFF, 3, 0, IPV4).copyInto(buf)
                send(buf.copyOf(n + 8))
            }
        } catch (e: IOException) {
            // A read failing after close also lands here, but abort keeps the earlier reason.
            abort("读取错误")
        }
    }

    /** Answers the peer's Configure-Request (RFC 1661 5.1-5.4); true when it was acked. */
    private fun answer(
        proto: Int, id: Int, opts: List<Pair<Int, ByteArray>>, check: (Int, ByteArray) -> ByteArray?,
    ): Boolean {
        val verdicts = opts.map { (type, v) -> type to check(type, v) }
        // REJECT is matched by identity, so a check can still Nak with any other array, even an
        // empty one.
        val rejects = opts.filterIndexed { i, _ -> verdicts[i].second === REJECT }
        val naks = verdicts.filter { it.second != null && it.second !== REJECT }.map { it.first to it.second!! }
        // Reject wins over Nak and Nak over Ack; an Ack echoes every option. Example: options 1, 3
        // (PAP) and 7 get a Reject listing only 7.
        val (code, list) = when {
            rejects.isNotEmpty() -> 4 to rejects
            naks.isNotEmpty() -> 3 to naks
            else -> 2 to opts
        }
        sendPpp(proto, code, id, encode(list))
        return code == 2
    }

    /** Our Configure-Request of one control protocol, redone after each Nak or Reject. */
    private inner class Request(val proto: Int, val options: LinkedHashMap<Int, ByteArray>) {
        var id = 0
        var acked = false

        fun send() {
            // The first send uses id 1, and 255 wraps to 0.
            id = (id + 1) and 0xFF
            sendPpp(proto, 1, id, encode(options.toList()))
        }

        fun reply(code: Int, id: Int, opts: List<Pair<Int, ByteArray>>) {
            // Replies to an older id are ignored.
            if (id != this.id) return
            if (code == 2) {
                acked = true
                return
            }
            // Nak takes the server's values and Reject drops those options; the request then goes
            // out again under a new id.
            opts.forEach { (type, v) -> if (code == 3) options[type] = v else options.remove(type) }
            send()
        }
    }

    private companion object {
        const val MTU = 1400
        const val SETUP_MS = 20_000L
        const val ECHO_MS = 20_000L
        const val IDLE_MS = 60_000
        const val SHA256 = 2
        const val REQUESTED = "requested"
        const val LCP = 0xC021
        const val PAP = 0xC023
        const val CHAP = 0xC223
        const val IPCP = 0x8021
        const val IPV4 = 0x0021
        const val CONNECT_REQUEST = 1
        const val CONNECT_ACK = 2
        const val CONNECT_NAK = 3
        const val CONNECTED = 4
        const val ABORT = 5
        const val DISCONNECT = 6
        const val DISCONNECT_ACK = 7
        const val ECHO_REQUEST = 8
        const val ECHO_RESPONSE = 9
        /**
         * Sentinel that answer compares by identity.
         */
        val REJECT = ByteArray(0)

        /**
         * Each value is cut to its low 8 bits.
         */
        fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }
        fun u16(v: Int) = bytes(v shr 8, v)
        fun u16(p: ByteArray, i: Int) = ((p[i].toInt() and 0xFF) shl 8) or (p[i + 1].toInt() and 0xFF)

        /** An SSTP packet (MS-SSTP 2.2.1): version 1.0, the C bit, the length. */
        fun frame(c: Int, body: ByteArray) = bytes(0x10, c) + u16(body.size + 4) + body
        fun control(type: Int, vararg attrs: ByteArray) =
            frame(1, u16(type) + u16(attrs.size) + attrs.fold(ByteArray(0)) { a, b -> a + b })
        fun attr(id: Int, value: ByteArray) = bytes(0, id) + u16(value.size + 4) + value

        fun options(p: ByteArray, from: Int, to: Int): List<Pair<Int, ByteArray>> {
            val list = ArrayList<Pair<Int, ByteArray>>()
            var i = from
            // Each option is a type, a length that counts these 2 bytes, and a value; a bad length
            // stops the parse.
            while (i + 2 <= to) {
                val n = p[i + 1].toInt() and 0xFF
                if (n < 2 || i + n > to) break
                list += (p[i].toInt() and 0xFF) to p.copyOfRange(i + 2, i + n)
                i += n
            }
            return list
        }

        /**
         * Inverse of options: type, value size plus 2, value.
         */
        fun encode(opts: List<Pair<Int, ByteArray>>) =
            opts.fold(ByteArray(0)) { a, (type, v) -> a + bytes(type, v.size + 2) + v }

        fun hmac(key: ByteArray, data: ByteArray): ByteArray =
            Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(data) }
    }
}
