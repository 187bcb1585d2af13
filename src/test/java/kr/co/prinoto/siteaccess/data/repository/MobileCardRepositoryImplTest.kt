/*
 * Checks the card crypto helpers and how MobileCardRepositoryImpl starts the HCE card service. Two
 * tests compare McardCrypto and AesUtil against a JCE cipher or against themselves. The last two
 * call startCardService, then read the intent Robolectric recorded and the repository's cardState.
 */
package kr.co.prinoto.siteaccess.data.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kr.co.prinoto.siteaccess.config.McardConfig
import kr.co.prinoto.siteaccess.di.MobileCardModule
import kr.co.prinoto.siteaccess.domain.model.MobileCardCredentials
import kr.co.prinoto.siteaccess.domain.model.MobileCardStatus
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kr.co.quavilor.mcardsdk.AesUtil
import kr.co.quavilor.mcardsdk.HexCodec
import kr.co.quavilor.mcardsdk.McardCrypto
import kr.co.quavilor.mcardsdk.McardHceService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MobileCardRepositoryImplTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repository = MobileCardRepositoryImpl(app, MobileCardModule.provideMcardPreferences(app))

    @Test
    fun theDemoKeyDecryptsToACardKey() {
        // MKEY, decrypted with the key string given here, must give the card key that the next
        // test uses.
        assertEquals("00112233445566778899AABBCCDDEEFF", McardCrypto.decryptBase64Aes("YOUR_AES_KEY_16B", McardConfig.MKEY))
    }

    @Test
    fun theCardKeyEncryptsTheUidAndItsBytesLastFirstWithEveryBitReversed() {
        val cardKey = "00112233445566778899AABBCCDDEEFF"
        // AES/CBC with no padding over exactly 16 bytes, one block. encryptCardKey must therefore
        // produce the same ciphertext from the 8-byte uid followed by its transformed copy.
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(HexCodec.decode(cardKey), "AES"), IvParameterSpec(ByteArray(16)))
        // 80 07 06 05 04 03 02 01 reversed bit by bit: 01 E0 60 A0 20 C0 40 80.
        val expected = cipher.doFinal(HexCodec.decode("0102030405060780" + "01E060A020C04080"))
        assertArrayEquals(expected, HexCodec.decode(McardCrypto.encryptCardKey(cardKey, "0102030405060780")))
    }

    @Test
    fun aesUtilDecryptsWhatItEncryptedWithAKeyShorterOrLongerThanSixteen() {
        // Keys of 4 and 19 characters, one below 16 and one above, must both round-trip the same
        // mid string.
        for (key in listOf("ks01", "0123456789abcdefXYZ")) {
            assertEquals("1AAED8AB5E176874", AesUtil.decrypt(key, AesUtil.encrypt(key, "1AAED8AB5E176874")))
        }
    }

    @Test
    fun startWithTheDemoCredentialsStartsTheHceServiceWithItsExtras() {
        // The 16-hex-digit mid reaches the intent as 8 raw bytes. Only the size of the 16-byte
        // derived key is checked. The uid extra is 8 zero bytes.
        repository.startCardService(MobileCardCredentials(McardConfig.MKEY, "1AAED8AB5E176874"))

        val intent = shadowOf(app).nextStartedService
        assertEquals(McardHceService::class.java.name, intent.component?.className)
        assertArrayEquals(HexCodec.decode("1AAED8AB5E176874"), intent.getByteArrayExtra(McardHceService.MOBILE_MID))
        assertEquals(16, intent.getByteArrayExtra(McardHceService.MOBILE_M2KEY)?.size)
        assertArrayEquals(ByteArray(8), intent.getByteArrayExtra(McardHceService.MOBILE_UID))
        assertEquals(MobileCardStatus.STARTING, repository.cardState.value.status)
    }

    @Test
    fun aMidThatIsNotSixteenHexDigitsGivesError() {
        // A 5-digit mid is refused before any service starts: the state becomes ERROR and no
        // service intent is recorded.
        repository.startCardService(MobileCardCredentials(McardConfig.MKEY, "12345"))

        assertEquals(MobileCardStatus.ERROR, repository.cardState.value.status)
        assertNull(shadowOf(app).nextStartedService)
    }
}
