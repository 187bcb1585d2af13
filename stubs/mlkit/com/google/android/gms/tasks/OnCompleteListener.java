/*
 * STAND-IN for Google ML Kit (not the real library): ML Kit's barcode decoder is native Android code that
 * cannot run on the JVM. Only the members QrCodeAnalyzer calls; decoding is handed to ZXing.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
