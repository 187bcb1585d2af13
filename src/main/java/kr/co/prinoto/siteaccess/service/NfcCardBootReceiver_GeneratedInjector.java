package kr.co.prinoto.siteaccess.service;

public interface NfcCardBootReceiver_GeneratedInjector {
  /**
   * Fills the injected fields of the given receiver instance.
   */
  void injectNfcCardBootReceiver(NfcCardBootReceiver nfcCardBootReceiver);
}
