package kr.co.prinoto.siteaccess.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.EntryPointAccessors
import javax.inject.Inject
import kr.co.prinoto.siteaccess.domain.repository.MobileCardRepository

/**
 * After a reboot, starts the mobile card service again when credentials are saved.
 */
class NfcCardBootReceiver : BroadcastReceiver() {

    @Inject
    lateinit var mobileCardRepository: MobileCardRepository

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        EntryPointAccessors.fromApplication(context.applicationContext, NfcCardBootReceiver_GeneratedInjector::class.java)
            .injectNfcCardBootReceiver(this)
        if (mobileCardRepository.getSavedCredentials() == null) return
        context.startForegroundService(
            Intent(context, NfcCardForegroundService::class.java).setAction(NfcCardForegroundService.ACTION_START)
        )
    }
}
