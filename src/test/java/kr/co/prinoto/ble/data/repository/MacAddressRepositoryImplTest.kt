package kr.co.prinoto.ble.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MacAddressRepositoryImplTest {

    private val prefs = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("mass_tag_bluetooth_prefs", Context.MODE_PRIVATE)

    @Test
    fun savesValidUniqueMacsAndSelectsTheFirst() {
        val repository = MacAddressRepositoryImpl(prefs)

        assertFalse(repository.saveMacAddress("not-a-mac"))
        assertTrue(repository.saveMacAddress("aa:bb:cc:dd:ee:01"))
        assertFalse(repository.saveMacAddress("AA-BB-CC-DD-EE-01"))
        assertTrue(repository.saveMacAddress("AA:BB:CC:DD:EE:02"))

        assertEquals(listOf("AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02"), repository.savedMacAddresses.value)
        assertEquals("AA:BB:CC:DD:EE:01", repository.selectedMacAddress.value)
        // The selection is the key BleScanReceiver reads, and a new instance loads it all back.
        assertEquals("AA:BB:CC:DD:EE:01", prefs.getString("selected_mac_address", null))
        assertEquals(repository.savedMacAddresses.value, MacAddressRepositoryImpl(prefs).savedMacAddresses.value)
    }

    @Test
    fun deletingTheSelectedMacSelectsTheNextOrNothing() {
        val repository = MacAddressRepositoryImpl(prefs)
        repository.saveMacAddress("AA:BB:CC:DD:EE:01")
        repository.saveMacAddress("AA:BB:CC:DD:EE:02")

        repository.deleteMacAddress("aa:bb:cc:dd:ee:01")
        assertEquals("AA:BB:CC:DD:EE:02", repository.selectedMacAddress.value)

        repository.deleteMacAddress("AA:BB:CC:DD:EE:02")
        assertEquals(emptyList<String>(), repository.savedMacAddresses.value)
        assertNull(repository.selectedMacAddress.value)
        assertNull(prefs.getString("selected_mac_address", null))
    }
}
