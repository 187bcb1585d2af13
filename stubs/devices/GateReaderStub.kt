package stubs

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import java.security.SecureRandom

/**
 * STAND-IN for the NFC reader at the gate (a device, not the real reader). It talks to the card
 * through [transceive] (McardHceService.processCommandApdu) the way a reader does: SELECT the AID,
 * mutual authentication (8A), GET CHALLENGE (84), EXTERNAL AUTHENTICATE (82) and READ BINARY (B0).
 * It computes its own half of the exchange from the card key it is given, checks what the card
 * answers, and decrypts the MID. Each step returns the card's status word (0x9000 is success).
 */
class GateReaderStub(private val cardKey: ByteArray, private val transceive: (ByteArray) -> ByteArray) {

    private var cardRandom = ByteArray(8)
    private var sessionKey = ByteArray(16)
    private var challenge = ByteArray(8)
    private val random = SecureRandom()

    /** The MID read by the last successful READ BINARY, as hex. */
    var mid: String? = null
        private set

    fun select(): Int {
        val (data, sw) = send(hex("00A4040009") + hex(AID) + byteArrayOf(0))
        if (sw == OK) cardRandom = data.copyOfRange(17, 25)
        return sw
    }

    /** 8A: RDRB and the proof that this reader holds the card key; derives the session key. */
    fun mutualAuthenticate(): Int {
        val readerRandom = ByteArray(8).also(random::nextBytes)
        val temp = aes(cardKey, expand(cardRandom))
        sessionKey = aes(temp, expand(readerRandom))
        val proof = aes(sessionKey, expand(cardRandom)).copyOf(8)
        return send(hex("808A000010") + readerRandom + proof).second
    }

    fun getChallenge(): Int {
        val (data, sw) = send(hex("0084000008"))
        if (sw == OK) challenge = data.copyOf(8)
        return sw
    }

    /** 82: the MAC over the card's challenge; [tamper] flips a bit of it. */
    fun externalAuthenticate(tamper: Boolean = false): Int {
        val mac = aes(aes(sessionKey, cardKey), expand(challenge)).copyOf(8)
        if (tamper) mac[0] = (mac[0].toInt() xor 1).toByte()
        return send(hex("0082000008") + mac).second
    }

    /** B0: reads the encrypted MID and checks its reversed-bit half and its 4-byte tag. */
    fun readBinary(le: Int = 20): Int {
        val (data, sw) = send(hex("A4B00000") + byteArrayOf(le.toByte()))
        if (sw != OK) return sw
        val block = data.copyOf(16)
        val plain = aesDecrypt(sessionKey, block)
        val candidate = plain.copyOf(8)
        val tag = aes(sessionKey, block).copyOfRange(12, 16)
        mid = if (expand(candidate).contentEquals(plain) && tag.contentEquals(data.copyOfRange(16, 20))) {
            candidate.joinToString("") { "%02X".format(it) }
        } else {
            null
        }
        return sw
    }

    /** The whole sequence; the MID, or null when any step fails. */
    fun readMid(): String? {
        mid = null
        val steps = listOf(::select, ::mutualAuthenticate, ::getChallenge, { externalAuthenticate() }, { readBinary() })
        return if (steps.all { it() == OK }) mid else null
    }

    private fun send(apdu: ByteArray): Pair<ByteArray, Int> {
        val response = transceive(apdu)
        val sw = ((response[response.size - 2].toInt() and 0xFF) shl 8) or (response.last().toInt() and 0xFF)
        return response.copyOf(response.size - 2) to sw
    }

    companion object {
        const val AID = "D41001263843415053"
        const val OK = 0x9000

        private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

        private fun cipher(mode: Int, key: ByteArray) = Cipher.getInstance("AES/CBC/NoPadding")
            .apply { init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(ByteArray(16))) }

        private fun aes(key: ByteArray, data: ByteArray): ByteArray = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data)
        private fun aesDecrypt(key: ByteArray, data: ByteArray): ByteArray = cipher(Cipher.DECRYPT_MODE, key).doFinal(data)

        /** The 8 bytes, then each of them bit-reversed, last first. */
        private fun expand(bytes: ByteArray) = bytes + bytes.reversedArray().map {
            (Integer.reverse(it.toInt() and 0xFF) ushr 24).toByte()
        }
    }
}
