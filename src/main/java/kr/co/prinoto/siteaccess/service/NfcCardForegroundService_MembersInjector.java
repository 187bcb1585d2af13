/*
 * Fills the mobileCardRepository field of an NfcCardForegroundService. create wraps the provider,
 * and injectMembers resolves it once per call and passes the result to the static setter that
 * assigns the field.
 */
package kr.co.prinoto.siteaccess.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import kr.co.prinoto.siteaccess.domain.repository.MobileCardRepository;

public final class NfcCardForegroundService_MembersInjector implements MembersInjector<NfcCardForegroundService> {
  private final Provider<MobileCardRepository> mobileCardRepositoryProvider;

  public NfcCardForegroundService_MembersInjector(
      Provider<MobileCardRepository> mobileCardRepositoryProvider) {
    this.mobileCardRepositoryProvider = mobileCardRepositoryProvider;
  }

  public static MembersInjector<NfcCardForegroundService> create(
      Provider<MobileCardRepository> mobileCardRepositoryProvider) {
    return new NfcCardForegroundService_MembersInjector(mobileCardRepositoryProvider);
  }

  @Override
  public void injectMembers(NfcCardForegroundService instance) {
    // Each call asks the provider again, so whether repeated injections share one repository
    // depends on the binding's scope.
    injectMobileCardRepository(instance, mobileCardRepositoryProvider.get());
  }

  public static void injectMobileCardRepository(NfcCardForegroundService instance,
      MobileCardRepository mobileCardRepository) {
    instance.mobileCardRepository = mobileCardRepository;
  }
}
