/*
 * Checks the mobile card: Home starts the card foreground service, that service starts the HCE
 * service, and a stub gate reader reads the card's MID by calling the HCE service's APDU handler
 * directly. The reader's key is built the same way the card intent is built, and each reader step
 * returns its ISO 7816 status word, so protocol violations can be checked step by step. The
 * remaining tests cover an HCE start whose extras are missing and devices without NFC or with NFC
 * off, where the card service must still be started.
 */
package kr.co.prinoto.siteaccess

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kr.co.prinoto.siteaccess.config.McardConfig
import kr.co.prinoto.siteaccess.service.NfcCardForegroundService
import kr.co.quavilor.mcardsdk.HexCodec
import kr.co.quavilor.mcardsdk.McardCrypto
import kr.co.quavilor.mcardsdk.McardHceService
import kr.co.quavilor.mcardsdk.service.CreateCardServiceIntent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.GateReaderStub
import stubs.RestStubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
class NfcMobileCardTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = RestStubServer()
    /**
     * Nullable, so tearDown also works for tests that build services without launching the
     * activity.
     */
    private var scenario: ActivityScenario<SiteAccessMainActivity>? = null

    @After
    fun tearDown() {
        scenario?.close()
        server.close()
    }

    private fun startHome(nfcAvailable: Boolean, nfcEnabled: Boolean) {
        // The NFC feature is set before launch, so Home sees it on start.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, nfcAvailable)
        // The adapter is only touched when the feature is available.
        if (nfcAvailable) shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(nfcEnabled)
        scenario = ActivityScenario.launch(Intent(app, SiteAccessMainActivity::class.java))
        compose.waitForHome()
    }

    /**
     * generateSequence stops at the first null, so this empties the queue of started services.
     */
    private fun startedServices(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedService }.toList()

    /** The reader's card key: the one CreateCardServiceIntent derives from MKEY and the zero UID. */
    private fun cardKey(): ByteArray = HexCodec.decode(
        McardCrypto.encryptCardKey(
            McardCrypto.decryptBase64Aes("YOUR_AES_KEY_16B", McardConfig.MKEY),
            McardCrypto.pairsToHex(CreateCardServiceIntent.ZERO_UID),
        )
    )

    /**
     * create then startCommand hands the intent to the service as a real start would.
     */
    private fun hceService(intent: Intent): McardHceService =
        Robolectric.buildService(McardHceService::class.java, intent).create().startCommand(0, 1).get()

    @Test
    fun homeStartsTheCardWithTheLoginMidAndTheReaderReadsIt() {
        startHome(nfcAvailable = true, nfcEnabled = true)

        // Home's start of the card foreground service is replayed into a built service, so that
        // service's own start of McardHceService lands in the queue.
        val cardService = startedServices().first { it.component?.className == NfcCardForegroundService::class.java.name }
        Robolectric.buildService(NfcCardForegroundService::class.java, cardService).create().startCommand(0, 1)
        // single: exactly one HCE start is expected.
        val service = hceService(startedServices().single { it.component?.className == McardHceService::class.java.name })
        // readMid runs the whole reader sequence and must return the MID the card was started
        // with.
        assertEquals("1A2B3C4D5E6F7081", GateReaderStub(cardKey()) { service.processCommandApdu(it, null) }.readMid())
    }

    @Test
    fun aReaderThatBreaksTheProtocolGetsTheErrorWordsAndNoMid() {
        // Started straight from the intent factory, without Home or the foreground service.
        val service = hceService(CreateCardServiceIntent.getCardServiceIntent(app, McardConfig.MKEY, "1A2B3C4D5E6F7081"))
        val reader = GateReaderStub(cardKey()) { service.processCommandApdu(it, null) }

        // Skipping the mutual authentication: EXTERNAL AUTHENTICATE is refused.
        assertEquals(0x9000, reader.select())
        assertEquals(0x9000, reader.getChallenge())
        // 0x6982, security status not satisfied, because mutual authentication was skipped; READ
        // BINARY is refused the same way.
        assertEquals(0x6982, reader.externalAuthenticate())
        assertEquals(0x6982, reader.readBinary())

        // A wrong MAC in 82 blocks the authentication.
        assertEquals(0x9000, reader.select())
        assertEquals(0x9000, reader.mutualAuthenticate())
        assertEquals(0x9000, reader.getChallenge())
        // tamper = true sends a wrong MAC, which gives 0x6985, conditions of use not satisfied,
        // and the read stays refused.
        assertEquals(0x6985, reader.externalAuthenticate(tamper = true))
        assertEquals(0x6982, reader.readBinary())

        // READ BINARY with a wrong Le after a correct authentication.
        assertEquals(0x9000, reader.select())
        assertEquals(0x9000, reader.mutualAuthenticate())
        assertEquals(0x9000, reader.getChallenge())
        assertEquals(0x9000, reader.externalAuthenticate())
        // 0x6C14 is ISO 7816's wrong-Le word; its low byte 0x14 gives the correct length, 20,
        // against the 16 asked for.
        assertEquals(0x6C14, reader.readBinary(le = 16))
        // No read succeeded, so the reader holds no MID.
        assertNull(reader.mid)
    }

    @Test
    fun aStartWithMissingExtrasDoesNotBlockTheNextStartWithTheCard() {
        // The first start carries no card extras.
        val service = hceService(Intent(app, McardHceService::class.java))
        // A second start with startId 2 carries the card; the service must take it even after the
        // bad first start.
        service.onStartCommand(CreateCardServiceIntent.getCardServiceIntent(app, McardConfig.MKEY, "1A2B3C4D5E6F7081"), 0, 2)

        assertEquals("1A2B3C4D5E6F7081", GateReaderStub(cardKey()) { service.processCommandApdu(it, null) }.readMid())
    }

    @Test
    fun withoutNfcTheWarningShowsAndTheCardServiceIsStillStarted() {
        startHome(nfcAvailable = false, nfcEnabled = false)

        compose.onNodeWithText("이 기기는 NFC를 지원하지 않습니다.").assertExists()
        // The card service is started even on a device without NFC.
        assertTrue(startedServices().any { it.component?.className == NfcCardForegroundService::class.java.name })
    }

    @Test
    fun withNfcOffTheDialogOpensTheNfcSettingsAndTheCardServiceIsStillStarted() {
        startHome(nfcAvailable = true, nfcEnabled = false)

        compose.onNodeWithText("NFC 기능이 꺼져 있습니다.", substring = true).assertExists()
        // The dialog's button must open the system's NFC settings.
        compose.onNodeWithText("설정으로 이동").performClick()
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertTrue(startedServices().any { it.component?.className == NfcCardForegroundService::class.java.name })
    }
}
