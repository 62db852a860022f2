/*
 * Works out one MS-CHAPv2 exchange from the user name, the password and both challenges. The
 * constructor derives the password hash, its hash and the 8-byte challenge hash. ntResponse
 * DES-encrypts that challenge. authenticatorResponse and both master keys hash passwordHashHash
 * together with ntResponse. A caller sends ntResponse, compares the server's success text against
 * authenticatorResponse, and then reads the two keys.
 */
package dravero.osc.client

import org.bouncycastle.crypto.digests.MD4Digest
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * MS-CHAPv2 (RFC 2759) for one challenge, and the MPPE master keys it yields (RFC 3079 3.4).
 */
class MsChapV2(user: String, password: String, authChallenge: ByteArray, val peerChallenge: ByteArray) {
    /**
     * MD4 of the UTF-16LE password, 16 bytes; substringAfterLast below keeps the whole name when
     * it has no backslash.
     */
    private val passwordHash = md4(password.toByteArray(Charsets.UTF_16LE))
    private val passwordHashHash = md4(passwordHash)

    // ChallengeHash: only the user name, without a domain, goes in
    private val challenge =
        sha1(peerChallenge, authChallenge, user.substringAfterLast('\\').toByteArray()).copyOf(8)

    /** NT-Response: the challenge DES-encrypted under the three 7-byte thirds of the padded hash. */
    val ntResponse = passwordHash.copyOf(21).let { z ->
        des(z.copyOfRange(0, 7)) + des(z.copyOfRange(7, 14)) + des(z.copyOfRange(14, 21))
    }

    /** The "S=..." string that a server knowing the password sends back on success. */
    val authenticatorResponse: String
        get() {
            val digest = sha1(passwordHashHash, ntResponse, SERVER_SIGNING.toByteArray())
            // The 20-byte digest as uppercase hex gives 40 characters after "S=", 42 in all.
            return "S=" + sha1(digest, challenge, PAD.toByteArray()).joinToString("") { "%02X".format(it) }
        }

    /** The client's 128-bit MasterSendKey. */
    val masterSendKey get() = startKey(CLIENT_SEND)

    /** The client's 128-bit MasterReceiveKey. */
    val masterReceiveKey get() = startKey(CLIENT_RECEIVE)

    private fun startKey(magic: String): ByteArray {
        // MasterKey is the first 16 bytes of this SHA-1; the magic string then picks the send or
        // receive key, with 40 zero bytes and 40 bytes of 0xF2 as the two pads.
        val masterKey = sha1(passwordHashHash, ntResponse, "This is the MPPE Master Key".toByteArray()).copyOf(16)
        return sha1(masterKey, ByteArray(40), magic.toByteArray(), ByteArray(40) { 0xF2.toByte() }).copyOf(16)
    }

    private fun des(key7: ByteArray): ByteArray {
        var bits = 0L
        // Packs the 7 bytes into the low 56 bits of a Long, first byte highest; key byte 0 then
        // takes bits 55 to 49 and key byte 7 bits 6 to 0, each moved up one.
        key7.forEach { bits = (bits shl 8) or (it.toLong() and 0xFF) }
        // 56 key bits spread over 8 bytes, 7 to a byte; the parity bit is ignored
        val key = ByteArray(8) { (((bits shr (49 - 7 * it)) and 0x7F) shl 1).toByte() }
        // Each call encrypts the same single 8-byte block, so no mode or padding comes into play.
        val cipher = Cipher.getInstance("DES/ECB/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "DES"))
        return cipher.doFinal(challenge)
    }

    private companion object {
        const val SERVER_SIGNING = "Magic server to client signing constant"
        const val PAD = "Pad to make it do more than one iteration"
        const val CLIENT_SEND = "On the client side, this is the send key; on the server side, it is the receive key."
        const val CLIENT_RECEIVE = "On the client side, this is the receive key; on the server side, it is the send key."

        fun md4(b: ByteArray) = ByteArray(16).also { MD4Digest().run { update(b, 0, b.size); doFinal(it, 0) } }

        fun sha1(vararg parts: ByteArray): ByteArray =
            MessageDigest.getInstance("SHA-1").run { parts.forEach { update(it) }; digest() }
    }
}
