/*
 * Feeds a synthetic frame, a QR code or a blank white picture drawn into a luminance buffer, to
 * the analyzer held by a CameraX controller. The controller is found by walking the activity's
 * views for a PreviewView, and the analyzer is read from the controller's private fields by
 * reflection.
 */
package stubs

import android.app.Activity
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.view.CameraController
import androidx.camera.view.PreviewView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.nio.ByteBuffer
import java.util.concurrent.Executor

/**
 * STAND-IN for the phone's camera (a device). The camera of the preview on screen is replaced by
 * this: [show] hands a YUV_420_888 frame (its luminance plane carries the picture) to the
 * ImageAnalysis.Analyzer that the screen set on the preview's CameraX controller, on the executor it
 * gave, as CameraX does with each frame.
 */
object CameraStub {

    class Frame(val width: Int, val height: Int, val luminance: ByteArray)

    /** A frame showing [text] as a QR code on white, or a blank white frame when text is null. */
    fun frame(text: String?, size: Int = 400): Frame {
        val pixels = ByteArray(size * size) { 0xFF.toByte() }
        if (text != null) {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 4))
            for (y in 0 until size) for (x in 0 until size) if (matrix[x, y]) pixels[y * size + x] = 0
        }
        return Frame(size, size, pixels)
    }

    fun show(activity: Activity, frame: Frame) {
        val controller = findPreview(activity.window.decorView)?.controller
            ?: error("No camera preview on screen")
        val analyzer = CameraController::class.java.getDeclaredField("mAnalysisAnalyzer")
            .apply { isAccessible = true }.get(controller) as ImageAnalysis.Analyzer? ?: return
        val executor = CameraController::class.java.getDeclaredField("mAnalysisExecutor")
            .apply { isAccessible = true }.get(controller) as Executor
        executor.execute { analyzer.analyze(FrameProxy(frame)) }
    }

    private fun findPreview(view: View): PreviewView? = when (view) {
        is PreviewView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findPreview(view.getChildAt(it)) }
        else -> null
    }

    private class LuminancePlane(private val frame: Frame) : Image.Plane() {
        override fun getRowStride() = frame.width
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(frame.luminance)
    }

    private class FrameImage(private val frame: Frame) : Image() {
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = frame.width
        override fun getHeight() = frame.height
        override fun getTimestamp() = System.nanoTime()
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        /**
         * Gives only the Y plane, unlike a real YUV_420_888 Image, which has three planes (Y, U,
         * V). An analyzer that reads a chroma plane gets an index error.
         */
        override fun getPlanes(): Array<Plane> = arrayOf(LuminancePlane(frame))
        override fun close() = Unit
    }

    private class FrameProxy(private val frame: Frame) : ImageProxy {
        private val image = FrameImage(frame)
        private var crop = Rect(0, 0, frame.width, frame.height)
        override fun close() = Unit
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) {
            crop = rect ?: Rect(0, 0, frame.width, frame.height)
        }
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = frame.height
        override fun getWidth() = frame.width
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            override fun getRowStride() = frame.width
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(frame.luminance)
        })
        override fun getImageInfo(): ImageInfo = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifBuilder: ExifData.Builder) = Unit
        }
        override fun getImage(): Image = image
    }
}
