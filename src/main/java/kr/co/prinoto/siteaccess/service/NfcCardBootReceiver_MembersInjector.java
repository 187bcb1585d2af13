/*
 * Injects a MobileCardRepository into an NfcCardBootReceiver field. injectMembers fetches one
 * repository from the stored provider and hands it to the static setter, which writes the field
 * directly.
 */
package kr.co.prinoto.siteaccess.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import kr.co.prinoto.siteaccess.domain.repository.MobileCardRepository;

public final class NfcCardBootReceiver_MembersInjector implements MembersInjector<NfcCardBootReceiver> {
  private final Provider<MobileCardRepository> mobileCardRepositoryProvider;

  public NfcCardBootReceiver_MembersInjector(
      Provider<MobileCardRepository> mobileCardRepositoryProvider) {
    this.mobileCardRepositoryProvider = mobileCardRepositoryProvider;
  }

  public static MembersInjector<NfcCardBootReceiver> create(
      Provider<MobileCardRepository> mobileCardRepositoryProvider) {
    return new NfcCardBootReceiver_MembersInjector(mobileCardRepositoryProvider);
  }

  @Override
  public void injectMembers(NfcCardBootReceiver instance) {
    injectMobileCardRepository(instance, mobileCardRepositoryProvider.get());
  }

  public static void injectMobileCardRepository(NfcCardBootReceiver instance,
      MobileCardRepository mobileCardRepository) {
    // This is a plain field write, so the receiver's field must be visible within this package;
    // calling it again replaces any earlier value.
    instance.mobileCardRepository = mobileCardRepository;
  }
}
