package kr.co.prinoto.siteaccess.service;

public interface NfcCardForegroundService_GeneratedInjector {
  /**
   * Fills the injected fields of the given service instance.
   */
  void injectNfcCardForegroundService(NfcCardForegroundService nfcCardForegroundService);
}
