/*
 * Supplies HomeViewModel instances by collecting ten dependencies: an application Context, several
 * Bluetooth LE repositories, the card, API and notification repositories, and a ready-made
 * DeleteTagUseCase. The factory keeps only providers, and get is the single point where they are
 * resolved, each one once per call. The results pass straight to newInstance and then to the
 * HomeViewModel constructor. create and the public constructor are interchangeable ways to build
 * the factory, and newInstance serves callers that already hold every dependency.
 */
package kr.co.prinoto.siteaccess.presentation.screens.home;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kr.co.prinoto.ble.bluetooth.IForegroundServiceController;
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository;
import kr.co.prinoto.ble.domain.repository.BleScanRepository;
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository;
import kr.co.prinoto.ble.domain.repository.MacAddressRepository;
import kr.co.prinoto.siteaccess.domain.repository.ApiRepository;
import kr.co.prinoto.siteaccess.domain.repository.MobileCardRepository;
import kr.co.prinoto.siteaccess.domain.repository.NotificationRepository;
import kr.co.prinoto.siteaccess.domain.usecase.DeleteTagUseCase;

/**
 * Implements Factory, so an instance can be passed anywhere a Provider of HomeViewModel is
 * expected.
 */
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Context comes first in every parameter list here. Like the rest, it is resolved through its
   * provider at get time rather than captured at construction.
   */
  private final Provider<Context> contextProvider;

  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  private final Provider<BleScanRepository> bleScanRepositoryProvider;

  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  private final Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider;

  private final Provider<IForegroundServiceController> foregroundServiceControllerProvider;

  private final Provider<MobileCardRepository> mobileCardRepositoryProvider;

  private final Provider<ApiRepository> apiRepositoryProvider;

  /**
   * The use case is requested as a finished object, so HomeViewModel does not assemble it from the
   * repositories it also receives. Whether those repositories are the same instances as the ones
   * inside the use case depends on how their bindings are scoped.
   */
  private final Provider<DeleteTagUseCase> deleteTagUseCaseProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  public HomeViewModel_Factory(Provider<Context> contextProvider,
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<BleScanRepository> bleScanRepositoryProvider,
      Provider<MacAddressRepository> macAddressRepositoryProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider,
      Provider<MobileCardRepository> mobileCardRepositoryProvider,
      Provider<ApiRepository> apiRepositoryProvider,
      Provider<DeleteTagUseCase> deleteTagUseCaseProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
    this.bleScanRepositoryProvider = bleScanRepositoryProvider;
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
    this.companionDeviceRepositoryProvider = companionDeviceRepositoryProvider;
    this.foregroundServiceControllerProvider = foregroundServiceControllerProvider;
    this.mobileCardRepositoryProvider = mobileCardRepositoryProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
    this.deleteTagUseCaseProvider = deleteTagUseCaseProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // Resolves all ten providers left to right and builds a fresh HomeViewModel. If any provider
    // throws, the exception leaves get and no view model is created. Adding a dependency means
    // changing the fields, the constructor, create, newInstance and this call together.
    return newInstance(contextProvider.get(), bleConnectionRepositoryProvider.get(), bleScanRepositoryProvider.get(), macAddressRepositoryProvider.get(), companionDeviceRepositoryProvider.get(), foregroundServiceControllerProvider.get(), mobileCardRepositoryProvider.get(), apiRepositoryProvider.get(), deleteTagUseCaseProvider.get(), notificationRepositoryProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<BleScanRepository> bleScanRepositoryProvider,
      Provider<MacAddressRepository> macAddressRepositoryProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider,
      Provider<MobileCardRepository> mobileCardRepositoryProvider,
      Provider<ApiRepository> apiRepositoryProvider,
      Provider<DeleteTagUseCase> deleteTagUseCaseProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    return new HomeViewModel_Factory(contextProvider, bleConnectionRepositoryProvider, bleScanRepositoryProvider, macAddressRepositoryProvider, companionDeviceRepositoryProvider, foregroundServiceControllerProvider, mobileCardRepositoryProvider, apiRepositoryProvider, deleteTagUseCaseProvider, notificationRepositoryProvider);
  }

  /**
   * Static bridge whose parameter order matches HomeViewModel's constructor. It does no checks, so
   * the values passed in reach the view model unchanged.
   */
  public static HomeViewModel newInstance(Context context,
      BleConnectionRepository bleConnectionRepository, BleScanRepository bleScanRepository,
      MacAddressRepository macAddressRepository,
      CompanionDeviceRepository companionDeviceRepository,
      IForegroundServiceController foregroundServiceController,
      MobileCardRepository mobileCardRepository, ApiRepository apiRepository,
      DeleteTagUseCase deleteTagUseCase, NotificationRepository notificationRepository) {
    return new HomeViewModel(context, bleConnectionRepository, bleScanRepository, macAddressRepository, companionDeviceRepository, foregroundServiceController, mobileCardRepository, apiRepository, deleteTagUseCase, notificationRepository);
  }
}
