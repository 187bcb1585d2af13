package kr.co.prinoto.siteaccess.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import dagger.hilt.android.EntryPointAccessors
import javax.inject.Inject
import kr.co.prinoto.siteaccess.domain.repository.MobileCardRepository

/**
 * 모바일 출입카드 Foreground Service
 *
 * ACTION_START: loads the saved credentials and starts the card SDK's HCE service through
 * MobileCardRepository; with no saved credentials it stops itself.
 */
class NfcCardForegroundService : Service() {

    @Inject
    lateinit var mobileCardRepository: MobileCardRepository

    companion object {
        private const val TAG = "NfcCardFgService"
        const val ACTION_START = "ACTION_START"
        const val CHANNEL_ID = "nfc_card_service"
        const val NOTIFICATION_ID = 2001
    }

    override fun onCreate() {
        super.onCreate()
        EntryPointAccessors.fromApplication(applicationContext, NfcCardForegroundService_GeneratedInjector::class.java)
            .injectNfcCardForegroundService(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started with startForegroundService, so startForeground comes first on every path.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            buildNotification(),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE else 0
        )
        if (intent?.action == ACTION_START) {
            val credentials = mobileCardRepository.getSavedCredentials()
            if (credentials != null) {
                mobileCardRepository.startCardService(credentials)
                return START_STICKY
            }
            Log.w(TAG, "No saved credentials, nothing to start")
        }
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        stopSelf()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun buildNotification(): Notification {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "모바일 출입카드", NotificationManager.IMPORTANCE_LOW))
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .setContentTitle("모바일 출입카드")
            .setContentText("출입카드 사용 가능")
            .setOngoing(true)
            .build()
    }
}
