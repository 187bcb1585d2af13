/*
 * Pins HexCodec and ApduCommand parsing. Hex decodes in either case, and decoding fails on odd
 * length or non-hex digits. Header bytes are read as unsigned ints. Parsing fails when an APDU is
 * shorter than its 4-byte header, or shorter than the data its Lc announces.
 */
package kr.co.quavilor.mcardsdk

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ApduParsingTest {

    @Test
    fun decodesHexOfEitherCaseAndRefusesBadInput() {
        assertArrayEquals(byteArrayOf(0x01, 0xAB.toByte(), 0xFF.toByte()), HexCodec.decode("01abFF"))
        assertThrows(IllegalArgumentException::class.java) { HexCodec.decode("ABC") }
        assertThrows(IllegalArgumentException::class.java) { HexCodec.decode("0G") }
    }

    @Test
    fun parsesHeaderLcDataAndLeAsUnsigned() {
        // CLA INS P1 P2, then Lc 09, nine data bytes, and a trailing Le byte 00.
        val select = ApduCommand(HexCodec.decode("00A4040009D4100126384341505300"))
        assertEquals(0x00, select.cla)
        assertEquals(0xA4, select.ins)
        assertEquals(0x04, select.p1)
        assertEquals(0x00, select.p2)
        assertEquals(9, select.lc)
        assertArrayEquals(HexCodec.decode("D41001263843415053"), select.data)

        // Five bytes: the header plus one byte, read as Le 0x14 = 20 with no data, so lc is 0.
        val readBinary = ApduCommand(HexCodec.decode("A4B0000014"))
        assertEquals(0xA4, readBinary.cla)
        assertEquals(0xB0, readBinary.ins)
        assertEquals(0, readBinary.lc)
        assertEquals(20, readBinary.le)
        assertEquals(0, readBinary.data.size)
    }

    @Test
    fun refusesAnApduShorterThanItsHeaderOrItsLc() {
        assertThrows(IllegalArgumentException::class.java) { ApduCommand(byteArrayOf(0x00, 0x84.toByte())) }
        // The first APDU has only 2 bytes. In the second, Lc says 8 but only 2 data bytes follow.
        assertThrows(IllegalArgumentException::class.java) { ApduCommand(HexCodec.decode("0082000008AABB")) }
    }
}
