/*
 * Declares an entry point on the singleton component through which NfcCardBootReceiver instances
 * receive field injection.
 */
package kr.co.prinoto.siteaccess.service;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

@EntryPoint
@InstallIn(SingletonComponent.class)
public interface NfcCardBootReceiver_GeneratedInjector {
  void injectNfcCardBootReceiver(NfcCardBootReceiver nfcCardBootReceiver);
}
