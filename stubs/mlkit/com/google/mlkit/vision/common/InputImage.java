/*
 * STAND-IN for Google ML Kit (not the real library): ML Kit's barcode decoder is native Android code that
 * cannot run on the JVM. Only the members QrCodeAnalyzer calls; decoding is handed to ZXing.
 */
package com.google.mlkit.vision.common;

import android.media.Image;
import java.nio.ByteBuffer;

/** Keeps the luminance (Y) plane of a YUV_420_888 camera frame. */
public class InputImage {
    private final byte[] luminance;
    private final int width;
    private final int height;
    private final int rowStride;
    private final int rotationDegrees;

    private InputImage(byte[] luminance, int width, int height, int rowStride, int rotationDegrees) {
        this.luminance = luminance;
        this.width = width;
        this.height = height;
        this.rowStride = rowStride;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer().duplicate();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return new InputImage(bytes, image.getWidth(), image.getHeight(), plane.getRowStride(), rotationDegrees);
    }

    public byte[] getLuminance() {
        return luminance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRowStride() {
        return rowStride;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
