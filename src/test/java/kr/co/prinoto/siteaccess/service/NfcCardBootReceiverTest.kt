/*
 * Checks that NfcCardBootReceiver restarts the card after boot only when card credentials are
 * saved, and that the chain it starts reaches the HCE service. The receiver starts
 * NfcCardForegroundService. Robolectric only records started services, so the test builds and runs
 * that service by hand.
 */
package kr.co.prinoto.siteaccess.service

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import kr.co.prinoto.siteaccess.config.McardConfig
import kr.co.prinoto.siteaccess.di.MobileCardModule
import kr.co.prinoto.siteaccess.domain.model.MobileCardCredentials
import kr.co.prinoto.siteaccess.domain.model.MobileCardStatus
import kr.co.quavilor.mcardsdk.McardHceService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NfcCardBootReceiverTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun withoutSavedCredentialsNothingStarts() {
        NfcCardBootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))

        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun withSavedCredentialsTheCardServiceStartsAgain() {
        // Seeds the keys mkey and mid in the preferences the card repository reads. commit()
        // stores them before onReceive runs.
        MobileCardModule.provideMcardPreferences(app).edit()
            .putString("mkey", McardConfig.MKEY).putString("mid", "1AAED8AB5E176874").commit()

        NfcCardBootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val started = shadowOf(app).nextStartedService
        assertEquals(NfcCardForegroundService::class.java.name, started.component?.className)

        // The foreground service then starts the HCE service with the saved card.
        val service = Robolectric.buildService(NfcCardForegroundService::class.java, started).create().startCommand(0, 1).get()
        assertEquals(McardHceService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertEquals(MobileCardStatus.STARTING, service.mobileCardRepository.cardState.value.status)
        assertEquals(MobileCardCredentials(McardConfig.MKEY, "1AAED8AB5E176874"), service.mobileCardRepository.getSavedCredentials())
    }
}
