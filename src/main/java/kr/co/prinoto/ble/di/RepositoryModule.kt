/*
 * Binds each repository interface to its implementation class, so anything that injects the
 * interface receives that class. With @Singleton on each binding, all consumers of one interface
 * share one implementation instance. The CompanionDeviceRepository binding is what BluetoothModule
 * passes to GattConnectionManager.
 */
package kr.co.prinoto.ble.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kr.co.prinoto.ble.data.repository.BleConnectionRepositoryImpl
import kr.co.prinoto.ble.data.repository.BleScanRepositoryImpl
import kr.co.prinoto.ble.data.repository.CompanionDeviceRepositoryImpl
import kr.co.prinoto.ble.data.repository.MacAddressRepositoryImpl
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository
import kr.co.prinoto.ble.domain.repository.BleScanRepository
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository
import kr.co.prinoto.ble.domain.repository.MacAddressRepository

/**
 * Repository DI 모듈 - Repository 바인딩 정의
 * 
 * Repository 구현체를 인터페이스에 바인딩합니다.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindBleConnectionRepository(
        impl: BleConnectionRepositoryImpl
    ): BleConnectionRepository

    @Binds
    @Singleton
    abstract fun bindBleScanRepository(
        impl: BleScanRepositoryImpl
    ): BleScanRepository

    /**
     * This binding supplies the repository that provideGattConnectionManager asks for.
     */
    @Binds
    @Singleton
    abstract fun bindCompanionDeviceRepository(
        impl: CompanionDeviceRepositoryImpl
    ): CompanionDeviceRepository

    @Binds
    @Singleton
    abstract fun bindMacAddressRepository(
        impl: MacAddressRepositoryImpl
    ): MacAddressRepository
}
