/*
 * Stand-in for the phone's native YUV-to-JPEG encoder behind android.graphics.YuvImage
 * (Robolectric leaves YuvImage.nativeCompressToJpeg a no-op that fails): a Robolectric shadow,
 * enabled with @Config(shadows = YuvImageStandIn.class), that converts the NV21 camera frame to
 * RGB (full-range BT.601, as JPEG's YCbCr) and encodes that bitmap as a JPEG. YuvImage's own Java
 * code (checks, crop rectangle, offsets and strides) still runs.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class YuvImageStandIn {
    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
            int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        // YuvImage also accepts YUY2 frames, which the phone's encoder compresses, but this stub
        // returns false for them, so compressToJpeg reports failure.
        if (format != ImageFormat.NV21) return false;
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = yuv[offsets[0] + y * strides[0] + x] & 0xff;
                int vu = offsets[1] + (y / 2) * strides[1] + (x & ~1);
                int v = (yuv[vu] & 0xff) - 128, u = (yuv[vu + 1] & 0xff) - 128;
                argb[y * width + x] = 0xff000000 | channel(luma + 1.402 * v) << 16
                        | channel(luma - 0.344136 * u - 0.714136 * v) << 8 | channel(luma + 1.772 * u);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int channel(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
