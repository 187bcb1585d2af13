/*
 * STAND-IN for Google ML Kit (not the real library): ML Kit's barcode decoder is native Android code that
 * cannot run on the JVM. Only the members QrCodeAnalyzer calls; decoding is handed to ZXing.
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Decodes QR codes from the image's luminance plane with ZXing. */
public class BarcodeScanner {
    private final BarcodeScannerOptions options;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    public Task<List<Barcode>> process(InputImage image) {
        List<Barcode> found = new ArrayList<>();
        for (int format : options.formats) {
            if (format != Barcode.FORMAT_QR_CODE) continue;
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getLuminance(),
                        image.getRowStride(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
                Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
                if (result.getBarcodeFormat() == BarcodeFormat.QR_CODE) found.add(new Barcode(result.getText()));
            } catch (NotFoundException e) {
                // no code in this frame
            } catch (Exception e) {
                return Task.forException(e);
            }
        }
        return Task.forResult(found);
    }
}
