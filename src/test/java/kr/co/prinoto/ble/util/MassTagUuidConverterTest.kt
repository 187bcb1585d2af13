/*
 * Checks the MAC helpers: which spellings count as a valid six-byte MAC, how they are normalized
 * to upper-case colon form, and that the service UUID comes from the MAC while invalid input is
 * refused.
 */
package kr.co.prinoto.ble.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.UUID

class MassTagUuidConverterTest {

    @Test
    fun validatesAndNormalizesEverySpellingOfAMac() {
        assertTrue(MassTagUuidConverter.isValidMacAddress("aa:bb:cc:dd:ee:ff"))
        assertTrue(MassTagUuidConverter.isValidMacAddress(" AA-BB-CC-DD-EE-FF "))
        assertTrue(MassTagUuidConverter.isValidMacAddress("aabbccddeeff"))
        assertFalse(MassTagUuidConverter.isValidMacAddress("AA:BB:CC:DD:EE"))
        assertFalse(MassTagUuidConverter.isValidMacAddress("GG:BB:CC:DD:EE:FF"))

        assertEquals("AA:BB:CC:DD:EE:FF", MassTagUuidConverter.normalizeMacAddress(" aa-bb-cc-dd-ee-ff"))
        assertEquals("AA:BB:CC:DD:EE:FF", MassTagUuidConverter.normalizeMacAddress("aabbccddeeff"))
        // Input that is not a MAC comes back unchanged; normalizing it does not throw.
        assertEquals("not a mac", MassTagUuidConverter.normalizeMacAddress("not a mac"))
    }

    @Test
    fun derivesTheServiceUuidFromTheMac() {
        // The expected UUID starts with the MAC's twelve hex digits in order; the rest is pinned
        // exactly as given.
        assertEquals(
            UUID.fromString("AABBCCDD-EEFF-ACEA-CEAA-CCACEACEAACC"),
            MassTagUuidConverter.convertMacToServiceUuid("aa:bb:cc:dd:ee:ff")
        )
    }

    @Test(expected = IllegalArgumentException::class)
    fun refusesAnInvalidMacForTheUuid() {
        MassTagUuidConverter.convertMacToServiceUuid("12:34")
    }
}
