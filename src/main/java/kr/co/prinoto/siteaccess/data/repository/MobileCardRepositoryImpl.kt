/*
 * Starts and stops an NFC card-emulation service through the SDK's service intent and reports
 * progress as a MobileCardState flow. Callers store a key and id with saveCredentials, start with
 * credentials passed in, and stop with the stored pair. Within this class the state only becomes
 * STARTING, STOPPED, ERROR or NOT_CONFIGURED.
 */
package kr.co.prinoto.siteaccess.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.nfc.NfcAdapter
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kr.co.quavilor.mcardsdk.service.CreateCardServiceIntent
import kr.co.prinoto.siteaccess.domain.model.MobileCardCredentials
import kr.co.prinoto.siteaccess.domain.model.MobileCardState
import kr.co.prinoto.siteaccess.domain.model.MobileCardStatus
import kr.co.prinoto.siteaccess.domain.repository.MobileCardRepository

private const val TAG = "MobileCardRepo"

@Singleton
class MobileCardRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    @Named("mcard") private val prefs: SharedPreferences,
) : MobileCardRepository {

    companion object {
        private const val KEY_MKEY = "mkey"
        private const val KEY_MID = "mid"
    }

    /**
     * Holds the default MobileCardState until a start, stop or clear call replaces it.
     */
    private val _cardState = MutableStateFlow(MobileCardState())
    override val cardState: StateFlow<MobileCardState> = _cardState.asStateFlow()

    override fun startCardService(credentials: MobileCardCredentials) {
        Log.i(TAG, "┌─── startCardService ───")
        Log.i(TAG, "│ 자격증명 수신됨")
        Log.i(TAG, "│ NFC available: ${isNfcAvailable()}, enabled: ${isNfcEnabled()}")

        // The NFC checks only log, so the start below still runs and the state still becomes
        // STARTING when NFC is missing or off.
        if (!isNfcAvailable()) {
            Log.w(TAG, "│ NFC 하드웨어 없음 — HCE 서비스 시작 불가")
        }
        if (!isNfcEnabled()) {
            Log.w(TAG, "│ NFC 비활성화 상태 — 설정에서 NFC 활성화 필요")
        }

        try {
            _cardState.value = MobileCardState(MobileCardStatus.STARTING, credentials.mid)
            Log.d(TAG, "│ 상태 변경: → STARTING")

            val intent = CreateCardServiceIntent.getCardServiceIntent(
                context,
                credentials.mKey,
                credentials.mid,
            )
            Log.d(TAG, "│ SDK Intent 생성 완료: ${intent.component}")

            // startService returns before the service runs, so STARTING means requested, not
            // active.
            context.startService(intent)
            Log.d(TAG, "│ SDK HCE 서비스 startService() 호출 완료")

            _cardState.value = MobileCardState(MobileCardStatus.STARTING, credentials.mid)
            Log.i(TAG, "│ 상태 변경: → STARTING (SDK 비동기 시작)")
            Log.i(TAG, "└─── startCardService 완료 ✓")
        } catch (e: Exception) {
            // Any failure while building the intent or starting the service sets ERROR with the
            // mid and the exception message, which may be null.
            Log.e(TAG, "│ startCardService 실패: ${e.message}", e)
            _cardState.value = MobileCardState(
                MobileCardStatus.ERROR,
                credentials.mid,
                e.message,
            )
            Log.e(TAG, "└─── startCardService 실패 ✗ → ERROR")
        }
    }

    override fun stopCardService() {
        Log.i(TAG, "┌─── stopCardService ───")
        try {
            // Stopping builds the intent from stored credentials, not the ones given to
            // startCardService; with none stored, stopService is skipped but the state still
            // becomes STOPPED.
            val savedCredentials = getSavedCredentials()
            if (savedCredentials != null) {
                Log.d(TAG, "│ 저장된 자격증명으로 서비스 중단")
                val intent = CreateCardServiceIntent.getCardServiceIntent(
                    context,
                    savedCredentials.mKey,
                    savedCredentials.mid,
                )
                context.stopService(intent)
            } else {
                Log.w(TAG, "│ 저장된 자격증명 없음 — stopService 스킵")
            }
            _cardState.value = MobileCardState(MobileCardStatus.STOPPED)
            Log.i(TAG, "│ 상태 변경: → STOPPED")
            Log.i(TAG, "└─── stopCardService 완료 ✓")
        } catch (e: Exception) {
            // On failure the state is left unchanged.
            Log.e(TAG, "│ stopCardService 실패: ${e.message}", e)
            Log.e(TAG, "└─── stopCardService 실패 ✗")
        }
    }

    override fun saveCredentials(credentials: MobileCardCredentials) {
        prefs.edit()
            .putString(KEY_MKEY, credentials.mKey)
            .putString(KEY_MID, credentials.mid)
            .apply()
        Log.i(TAG, "자격증명 저장 완료")
    }

    override fun getSavedCredentials(): MobileCardCredentials? {
        // Both keys must be present; a stored mkey without mid, or the reverse, returns null.
        val mKey = prefs.getString(KEY_MKEY, null) ?: run {
            Log.d(TAG, "getSavedCredentials: MKEY 없음 → null 반환")
            return null
        }
        val mid = prefs.getString(KEY_MID, null) ?: run {
            Log.d(TAG, "getSavedCredentials: MID 없음 → null 반환")
            return null
        }
        Log.d(TAG, "getSavedCredentials: 자격증명 로드됨")
        return MobileCardCredentials(mKey, mid)
    }

    override fun clearCredentials() {
        // clear removes every key in this preferences file and does not stop a running service.
        prefs.edit().clear().apply()
        _cardState.value = MobileCardState(MobileCardStatus.NOT_CONFIGURED)
        Log.i(TAG, "자격증명 삭제 완료 → NOT_CONFIGURED")
    }

    override fun isNfcAvailable(): Boolean {
        // A null default adapter means the device has no NFC hardware.
        val adapter = NfcAdapter.getDefaultAdapter(context)
        val available = adapter != null
        Log.d(TAG, "isNfcAvailable: $available")
        return available
    }

    override fun isNfcEnabled(): Boolean {
        val adapter = NfcAdapter.getDefaultAdapter(context)
        // False both when NFC is off and when no adapter exists.
        val enabled = adapter?.isEnabled == true
        Log.d(TAG, "isNfcEnabled: $enabled")
        return enabled
    }
}
