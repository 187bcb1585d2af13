/*
 * Feeds each CameraX analysis frame to an ML Kit scanner and passes the raw text of the first
 * detected code to the callback. Each frame is closed either at once, when it has no image, or
 * when the scan task completes, which lets CameraX deliver the next frame.
 */
package kr.co.prinoto.siteaccess.presentation.screens.qrscanner

import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/**
 * QR 코드 분석기
 * CameraX 이미지 분석을 위한 ML Kit QR 스캐너
 */
internal class QrCodeAnalyzer(
    private val onQrCodeDetected: (String) -> Unit
) : ImageAnalysis.Analyzer {

    /**
     * Restricting the scanner to the QR format means other barcode types in view are never
     * reported.
     */
    private val scanner: BarcodeScanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()
    )

    @androidx.camera.core.ExperimentalGetImage
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        // A frame without a backing image is closed right away so analysis does not stall.
        if (mediaImage == null) {
            imageProxy.close()
            return
        }

        val inputImage = InputImage.fromMediaImage(
            mediaImage,
            imageProxy.imageInfo.rotationDegrees
        )

        scanner.process(inputImage)
            .addOnSuccessListener { barcodes ->
                barcodes.firstOrNull()?.rawValue?.let { qrContent ->
                    onQrCodeDetected(qrContent)
                }
            }
            .addOnFailureListener { e ->
                Log.e("QrScanner", "Barcode scanning failed", e)
            }
            .addOnCompleteListener {
                // Closing waits for the complete listener because the scan runs asynchronously and
                // still reads the image; closing right after process returns could free it
                // mid-scan.
                imageProxy.close()
            }
    }
}
