/*
 * Builds DeleteTagUseCase objects from five dependency providers. The constructor and create only
 * store the providers, and nothing is resolved until get is called. get then pulls one value from
 * every provider, in the order of the constructor's parameters, and hands them to newInstance,
 * which calls the DeleteTagUseCase constructor directly. Code that already holds resolved
 * dependencies can call newInstance itself and skip the providers.
 */
package kr.co.prinoto.siteaccess.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.bluetooth.IForegroundServiceController;
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository;
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository;
import kr.co.prinoto.ble.domain.repository.MacAddressRepository;
import kr.co.prinoto.siteaccess.domain.repository.NotificationRepository;

/**
 * <p> DeleteTagUseCase_Factory: DeleteTagUseCase 의 의존성을 주입받기 위한 공장 클래스 </p>
 */
public final class DeleteTagUseCase_Factory implements Factory<DeleteTagUseCase> {
  /**
   * Providers are stored rather than values, so each dependency is looked up only when get runs.
   * Whether two lookups return the same object depends on the provider's own binding.
   */
  private final Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider;

  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  private final Provider<IForegroundServiceController> foregroundServiceControllerProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  public DeleteTagUseCase_Factory(
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<MacAddressRepository> macAddressRepositoryProvider,
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    this.companionDeviceRepositoryProvider = companionDeviceRepositoryProvider;
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
    this.foregroundServiceControllerProvider = foregroundServiceControllerProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
  }

  @Override
  public DeleteTagUseCase get() {
    // Each call constructs a new DeleteTagUseCase and queries all five providers again. The
    // argument order must match newInstance's parameters, which mirror the use case's constructor.
    return newInstance(companionDeviceRepositoryProvider.get(), macAddressRepositoryProvider.get(), bleConnectionRepositoryProvider.get(), foregroundServiceControllerProvider.get(), notificationRepositoryProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor. It performs no provider lookups, so it is
   * cheap to call while the graph is being wired.
   */
  public static DeleteTagUseCase_Factory create(
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<MacAddressRepository> macAddressRepositoryProvider,
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    return new DeleteTagUseCase_Factory(companionDeviceRepositoryProvider, macAddressRepositoryProvider, bleConnectionRepositoryProvider, foregroundServiceControllerProvider, notificationRepositoryProvider);
  }

  public static DeleteTagUseCase newInstance(
      CompanionDeviceRepository companionDeviceRepository, MacAddressRepository macAddressRepository,
      BleConnectionRepository bleConnectionRepository,
      IForegroundServiceController foregroundServiceController,
      NotificationRepository notificationRepository) {
    return new DeleteTagUseCase(companionDeviceRepository, macAddressRepository, bleConnectionRepository, foregroundServiceController, notificationRepository);
  }
}
