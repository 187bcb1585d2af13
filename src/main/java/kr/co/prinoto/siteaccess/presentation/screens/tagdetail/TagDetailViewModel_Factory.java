/*
 * Builds TagDetailViewModel instances for Hilt's view-model injection. It holds one provider per
 * constructor dependency and resolves them only when an instance is requested. create wraps the
 * ten providers into a factory, and get pulls a value from each provider and passes them to
 * newInstance, which calls the constructor. The factory keeps no state beyond the provider
 * references, so every call to get constructs a fresh view model.
 */
package kr.co.prinoto.siteaccess.presentation.screens.tagdetail;

import android.bluetooth.BluetoothAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableSharedFlow;

import kr.co.prinoto.ble.bluetooth.IForegroundServiceController;
import kr.co.prinoto.ble.domain.repository.BleConnectionRepository;
import kr.co.prinoto.ble.domain.repository.BleScanRepository;
import kr.co.prinoto.ble.domain.repository.CompanionDeviceRepository;
import kr.co.prinoto.ble.domain.repository.MacAddressRepository;
import kr.co.prinoto.siteaccess.domain.repository.ApiRepository;
import kr.co.prinoto.siteaccess.domain.repository.NotificationRepository;
import kr.co.prinoto.siteaccess.domain.usecase.DeleteTagUseCase;

public final class TagDetailViewModel_Factory implements Factory<TagDetailViewModel> {
  private final Provider<BleScanRepository> bleScanRepositoryProvider;

  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  private final Provider<IForegroundServiceController> foregroundServiceControllerProvider;

  private final Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  /**
   * Supplies the flow of toast message strings. Whether separate view models receive the same flow
   * object depends on how that binding is scoped, not on this factory.
   */
  private final Provider<MutableSharedFlow<String>> toastMessageFlowProvider;

  private final Provider<ApiRepository> apiRepositoryProvider;

  private final Provider<DeleteTagUseCase> deleteTagUseCaseProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  /**
   * Only stores the providers and resolves no dependency here, so creating the factory never
   * builds a repository or touches the Bluetooth adapter.
   */
  public TagDetailViewModel_Factory(Provider<BleScanRepository> bleScanRepositoryProvider,
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<MacAddressRepository> macAddressRepositoryProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<MutableSharedFlow<String>> toastMessageFlowProvider,
      Provider<ApiRepository> apiRepositoryProvider,
      Provider<DeleteTagUseCase> deleteTagUseCaseProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    this.bleScanRepositoryProvider = bleScanRepositoryProvider;
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
    this.foregroundServiceControllerProvider = foregroundServiceControllerProvider;
    this.companionDeviceRepositoryProvider = companionDeviceRepositoryProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.toastMessageFlowProvider = toastMessageFlowProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
    this.deleteTagUseCaseProvider = deleteTagUseCaseProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
  }

  @Override
  public TagDetailViewModel get() {
    // Calls every provider once per request, in the order of the view model's constructor
    // parameters, so each new view model costs ten lookups. If a provider throws, the exception
    // propagates before the constructor runs and no view model is produced.
    return newInstance(bleScanRepositoryProvider.get(), bleConnectionRepositoryProvider.get(), macAddressRepositoryProvider.get(), foregroundServiceControllerProvider.get(), companionDeviceRepositoryProvider.get(), bluetoothAdapterProvider.get(), toastMessageFlowProvider.get(), apiRepositoryProvider.get(), deleteTagUseCaseProvider.get(), notificationRepositoryProvider.get());
  }

  /**
   * Static entry point for the component wiring. It stores the providers and performs no lookups.
   */
  public static TagDetailViewModel_Factory create(
      Provider<BleScanRepository> bleScanRepositoryProvider,
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<MacAddressRepository> macAddressRepositoryProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<MutableSharedFlow<String>> toastMessageFlowProvider,
      Provider<ApiRepository> apiRepositoryProvider,
      Provider<DeleteTagUseCase> deleteTagUseCaseProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    return new TagDetailViewModel_Factory(bleScanRepositoryProvider, bleConnectionRepositoryProvider, macAddressRepositoryProvider, foregroundServiceControllerProvider, companionDeviceRepositoryProvider, bluetoothAdapterProvider, toastMessageFlowProvider, apiRepositoryProvider, deleteTagUseCaseProvider, notificationRepositoryProvider);
  }

  /**
   * Takes already-resolved dependencies, so a caller holding concrete objects can build the view
   * model without providers. get delegates here, so both paths share the same constructor call.
   */
  public static TagDetailViewModel newInstance(BleScanRepository bleScanRepository,
      BleConnectionRepository bleConnectionRepository, MacAddressRepository macAddressRepository,
      IForegroundServiceController foregroundServiceController,
      CompanionDeviceRepository companionDeviceRepository, BluetoothAdapter bluetoothAdapter,
      MutableSharedFlow<String> toastMessageFlow, ApiRepository apiRepository,
      DeleteTagUseCase deleteTagUseCase, NotificationRepository notificationRepository) {
    // Arguments are passed one for one in the view model's constructor parameter order.
    return new TagDetailViewModel(bleScanRepository, bleConnectionRepository, macAddressRepository, foregroundServiceController, companionDeviceRepository, bluetoothAdapter, toastMessageFlow, apiRepository, deleteTagUseCase, notificationRepository);
  }
}
