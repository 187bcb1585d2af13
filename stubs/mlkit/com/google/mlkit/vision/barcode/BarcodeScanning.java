/*
 * STAND-IN for Google ML Kit (not the real library): ML Kit's barcode decoder is native Android code that
 * cannot run on the JVM. Only the members QrCodeAnalyzer calls; decoding is handed to ZXing.
 */
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
