/*
 * Stand-in for the phone's camera device behind CameraView (Robolectric has no camera). install()
 * lets Robolectric's ShadowCamera play a back and a front camera, so CameraView's own engine opens
 * them and reports onCameraOpened. The engine's preview and shutter need a GL surface the host
 * lacks, so what the device would then produce is handed to the view here, through the engine's
 * callbacks into the view (mCameraCallbacks), as the engine hands it on a phone: preview frames
 * (NV21 bytes of a picture in a frame-manager frame), the taken picture (its JPEG bytes) and the
 * exposure correction the camera applied. The unbound engine drops a take-picture request after
 * logging it, so a picture is delivered only for a request the engine logged since the last one,
 * and only by an open camera.
 */
package com.otaliastudios.cameraview;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.SystemClock;

import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager;
import com.otaliastudios.cameraview.size.Size;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class CameraDeviceStandIn {
    private static final AtomicInteger pictureRequests = new AtomicInteger();

    static {
        CameraLogger.registerLogger((level, tag, message, error) -> {
            if (message.startsWith("TAKE PICTURE - Scheduling")) pictureRequests.incrementAndGet();
        });
    }

    private CameraDeviceStandIn() {
    }

    /** A back camera (id 0) and a front camera (id 1), and the app allowed to use them. */
    public static void install() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
            for (int q : new int[]{CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_480P}) {
                ShadowCamcorderProfile.addProfile(id, q,
                        ShadowCamcorderProfile.createProfile(30, q, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraLogger.setLogLevel(CameraLogger.LEVEL_INFO);
        pictureRequests.set(0);
    }

    /** One preview frame showing the picture; returns once the view's frame processors are done with it. */
    public static void frame(CameraView view, Bitmap picture) throws InterruptedException {
        CountDownLatch released = new CountDownLatch(1);
        ByteBufferFrameManager frames = new ByteBufferFrameManager(1, null) {
            @Override
            protected void onFrameDataReleased(byte[] data, boolean recycled) {
                super.onFrameDataReleased(data, recycled);
                released.countDown();
            }
        };
        Angles angles = new Angles();
        angles.setSensorOffset(view.getFacing(), 0);
        frames.setUp(ImageFormat.NV21, new Size(picture.getWidth(), picture.getHeight()), angles);
        view.mCameraCallbacks.dispatchFrame(frames.getFrame(nv21(picture), SystemClock.uptimeMillis()));
        if (!released.await(20, TimeUnit.SECONDS)) throw new IllegalStateException("frame not processed");
    }

    /** For the view's take-picture request: the shutter fires and the camera delivers the picture as a JPEG. */
    public static void picture(CameraView view, Bitmap picture) {
        if (pictureRequests.getAndSet(0) == 0) throw new IllegalStateException("No picture was asked for");
        if (!view.isOpened()) throw new IllegalStateException("The camera is closed: it takes no picture");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        PictureResult.Stub result = new PictureResult.Stub();
        result.size = new Size(picture.getWidth(), picture.getHeight());
        result.facing = view.getFacing();
        result.format = PictureFormat.JPEG;
        result.data = jpeg.toByteArray();
        view.mCameraCallbacks.dispatchOnPictureShutter(false);
        view.mCameraCallbacks.dispatchOnPictureTaken(result);
    }

    /** The camera applied an exposure correction (a scroll on the preview asks for one). */
    public static void exposure(CameraView view, float value) {
        CameraOptions options = view.getCameraOptions();
        view.mCameraCallbacks.dispatchOnExposureCorrectionChanged(value,
                new float[]{options.getExposureCorrectionMinValue(), options.getExposureCorrectionMaxValue()}, null);
    }

    /** ARGB pixels to NV21 (full-range BT.601, as JPEG's YCbCr): a Y plane, then V,U pairs a 2x2 block. */
    static byte[] nv21(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        int[] argb = new int[w * h];
        picture.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                yuv[y * w + x] = clamp(0.299 * r + 0.587 * g + 0.114 * b);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int i = w * h + (y / 2) * w + x;
                    yuv[i] = clamp(128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
                    yuv[i + 1] = clamp(128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
                }
            }
        }
        return yuv;
    }

    private static byte clamp(double v) {
        return (byte) Math.max(0, Math.min(255, Math.round(v)));
    }
}
