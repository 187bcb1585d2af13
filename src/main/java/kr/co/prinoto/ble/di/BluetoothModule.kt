package kr.co.prinoto.ble.di

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kr.co.prinoto.ble.bluetooth.BleDevice
import kr.co.prinoto.ble.bluetooth.BleScanner
import kr.co.prinoto.ble.bluetooth.BluetoothPermissionHelper
import kr.co.prinoto.ble.bluetooth.BondingManager
import kr.co.prinoto.ble.bluetooth.ForegroundServiceController
import kr.co.prinoto.ble.bluetooth.GattAuthenticator
import kr.co.prinoto.ble.bluetooth.GattConnectionManager
import kr.co.prinoto.ble.bluetooth.IBluetoothPermissionHelper
import kr.co.prinoto.ble.bluetooth.IForegroundServiceController
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository
import kr.co.prinoto.ble.service.CompanionDeviceHelper

/**
 * Hilt 모듈 - Bluetooth 관련 의존성 제공
 */
@Module
object BluetoothModule {

    /**
     * With no replay and no extra buffer, a message emitted while nothing collects is dropped, and
     * emit suspends until every active collector takes it. The singleton scope makes
     * BondingManager, GattConnectionManager and BleScanner write to this same flow.
     */
    @Provides
    @Singleton
    fun provideToastMessageFlow(): MutableSharedFlow<String> = MutableSharedFlow()

    /**
     * Starts empty. As a singleton, this instance is the one GattConnectionManager receives, so
     * any collector of it sees that manager's updates.
     */
    @Provides
    @Singleton
    fun provideDevicesFlow(): MutableStateFlow<List<BleDevice>> = MutableStateFlow(emptyList())

    /**
     * Singletons here live as long as the application, so they take the application context rather
     * than an Activity.
     */
    @Provides
    @Singleton
    fun provideBluetoothPermissionHelper(
        @ApplicationContext context: Context
    ): IBluetoothPermissionHelper {
        return BluetoothPermissionHelper(context)
    }

    @Provides
    @Singleton
    fun provideForegroundServiceController(
        @ApplicationContext context: Context
    ): IForegroundServiceController {
        return ForegroundServiceController(context)
    }

    /**
     * The same CoroutineScope binding is injected here, into GattConnectionManager and into
     * BleScanner.
     */
    @Provides
    @Singleton
    fun provideGattAuthenticator(
        permissionHelper: IBluetoothPermissionHelper,
        scope: CoroutineScope
    ): GattAuthenticator {
        return GattAuthenticator(permissionHelper, scope)
    }

    @Provides
    @Singleton
    fun provideCompanionDeviceHelper(
        @ApplicationContext context: Context
    ): CompanionDeviceHelper {
        return CompanionDeviceHelper(context)
    }

    @Provides
    @Singleton
    fun provideBondingManager(
        @ApplicationContext context: Context,
        bluetoothAdapter: BluetoothAdapter,
        permissionHelper: IBluetoothPermissionHelper,
        toastMessage: MutableSharedFlow<String>
    ): BondingManager {
        // The failure callback ignores all three arguments, so this instance reports nothing
        // through it.
        return BondingManager(
            context = context,
            bluetoothAdapter = bluetoothAdapter,
            bluetoothPermissionHelper = permissionHelper,
            toastMessages = toastMessage,
            onDeviceBondedFailure = { _, _, _ -> }
        )
    }

    /**
     * Receives the same BondingManager and GattAuthenticator singletons that are built above, not
     * fresh copies.
     */
    @Provides
    @Singleton
    fun provideGattConnectionManager(
        @ApplicationContext context: Context,
        bluetoothManager: BluetoothManager,
        permissionHelper: IBluetoothPermissionHelper,
        bondingManager: BondingManager,
        authenticator: GattAuthenticator,
        foregroundServiceController: IForegroundServiceController,
        companionDeviceHelper: CompanionDeviceHelper,
        companionDeviceRepository: CompanionDeviceRepository,
        devices: MutableStateFlow<List<BleDevice>>,
        toastMessage: MutableSharedFlow<String>,
        scope: CoroutineScope
    ): GattConnectionManager {
        return GattConnectionManager(
            context = context,
            bluetoothManager = bluetoothManager,
            bluetoothPermissionHelper = permissionHelper,
            bondingManager = bondingManager,
            gattAuthenticator = authenticator,
            foregroundServiceController = foregroundServiceController,
            companionDeviceHelper = companionDeviceHelper,
            companionDeviceRepository = companionDeviceRepository,
            devices = devices,
            toastMessages = toastMessage,
            scope = scope
        )
    }

    @Provides
    @Singleton
    fun provideBleScanner(
        @ApplicationContext context: Context,
        bluetoothAdapter: BluetoothAdapter,
        permissionHelper: IBluetoothPermissionHelper,
        toastMessage: MutableSharedFlow<String>,
        scope: CoroutineScope
    ): BleScanner {
        return BleScanner(
            context = context,
            bluetoothAdapter = bluetoothAdapter,
            bluetoothPermissionHelper = permissionHelper,
            toastMessages = toastMessage,
            scope = scope
        )
    }
}
