/*
 * Builds the Android Bluetooth services and the app's Bluetooth helpers as one instance each for
 * the application and wires them together. BondingManager, GattConnectionManager and BleScanner
 * all get the same toast message flow, and GattConnectionManager gets the shared device list flow.
 * Two helpers are exposed only through their interfaces, so consumers depend on
 * IBluetoothPermissionHelper and IForegroundServiceController. GattConnectionManager needs
 * BondingManager, and BondingManager reaches back to it through dagger.Lazy, which breaks the
 * construction cycle.
 */
package kr.co.prinoto.ble.di

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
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
@InstallIn(SingletonComponent::class)
object BluetoothModule {

    /**
     * With no replay, a message emitted while nothing collects is dropped. The extra buffer lets
     * tryEmit hand a message to an active collector instead of losing it. The singleton scope makes
     * BondingManager, GattConnectionManager and BleScanner write to this same flow.
     */
    @Provides
    @Singleton
    fun provideToastMessageFlow(): MutableSharedFlow<String> = MutableSharedFlow(extraBufferCapacity = 64)

    /**
     * Starts as an empty list. Being a singleton, every class that injects this type,
     * GattConnectionManager among them, reads and writes the same list.
     */
    @Provides
    @Singleton
    fun provideDevicesFlow(): MutableStateFlow<List<BleDevice>> = MutableStateFlow(emptyList())

    /**
     * The cast to a non-null BluetoothManager makes this provider throw rather than return null if
     * the system service is missing.
     */
    @Provides
    @Singleton
    fun provideBluetoothManager(@ApplicationContext context: Context): BluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    /**
     * Taken from the single BluetoothManager, so BondingManager and BleScanner share one adapter
     * instance.
     */
    @Provides
    @Singleton
    fun provideBluetoothAdapter(bluetoothManager: BluetoothManager): BluetoothAdapter = bluetoothManager.adapter

    /**
     * The file and key that BleScanReceiver reads the selected MAC from.
     */
    @Provides
    @Singleton
    fun provideMacAddressPreferences(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences("mass_tag_bluetooth_prefs", Context.MODE_PRIVATE)

    /**
     * Bound to the interface, so consumers such as GattAuthenticator and GattConnectionManager can
     * be given any IBluetoothPermissionHelper.
     */
    @Provides
    @Singleton
    fun provideBluetoothPermissionHelper(
        @ApplicationContext context: Context
    ): IBluetoothPermissionHelper {
        return BluetoothPermissionHelper(context)
    }

    /**
     * Built from the application context, so it does not hold an Activity.
     */
    @Provides
    @Singleton
    fun provideForegroundServiceController(
        @ApplicationContext context: Context
    ): IForegroundServiceController {
        return ForegroundServiceController(context)
    }

    /**
     * Uses the same permission helper singleton as the other Bluetooth classes, plus the injected
     * CoroutineScope.
     */
    @Provides
    @Singleton
    fun provideGattAuthenticator(
        permissionHelper: IBluetoothPermissionHelper,
        scope: CoroutineScope
    ): GattAuthenticator {
        return GattAuthenticator(permissionHelper, scope)
    }

    /**
     * Provided as the concrete class, which GattConnectionManager receives directly.
     */
    @Provides
    @Singleton
    fun provideCompanionDeviceHelper(
        @ApplicationContext context: Context
    ): CompanionDeviceHelper {
        return CompanionDeviceHelper(context)
    }

    /**
     * The bond callback drops its third argument and passes only the device and new state on.
     */
    @Provides
    @Singleton
    fun provideBondingManager(
        @ApplicationContext context: Context,
        bluetoothAdapter: BluetoothAdapter,
        permissionHelper: IBluetoothPermissionHelper,
        toastMessage: MutableSharedFlow<String>,
        gattConnectionManager: dagger.Lazy<GattConnectionManager>
    ): BondingManager {
        // Bond changes go on to GattConnectionManager, which resumes a connection that waited for
        // bonding. It is taken lazily because it is built with this BondingManager.
        return BondingManager(
            context = context,
            bluetoothAdapter = bluetoothAdapter,
            permissionHelper = permissionHelper,
            toastMessage = toastMessage,
            onBondStateChanged = { device, newState, _ -> gattConnectionManager.get().onBondStateChanged(device, newState) }
        )
    }

    /**
     * Takes BondingManager directly, which is why BondingManager must take this class lazily. It
     * is the only provider here that gets the devices flow and the companion device repository.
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
            permissionHelper = permissionHelper,
            bondingManager = bondingManager,
            authenticator = authenticator,
            foregroundServiceController = foregroundServiceController,
            companionDeviceHelper = companionDeviceHelper,
            companionDeviceRepository = companionDeviceRepository,
            devices = devices,
            toastMessage = toastMessage,
            scope = scope
        )
    }

    /**
     * Gets the shared toast flow and adapter but not the devices flow.
     */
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
            permissionHelper = permissionHelper,
            toastMessage = toastMessage,
            scope = scope
        )
    }
}
