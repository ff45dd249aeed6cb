/*
 * Runs the detection model on camera preview frames and turns stable results into UI updates. Each
 * frame is analysed unless scanning is stopped or the activity's pendingScan flag is held. It is
 * converted from NV21 to JPEG to Bitmap, scaled to 300×300, rotated to the user's orientation and
 * packed into the classifier's input buffer before the interpreter runs. Detections with
 * confidence 0.5 or higher are kept if their label is in objectLabels, while people are counted
 * and reported as "2 person" or "group". The de-duplicated list must repeat over an adaptive
 * number of frames before it replaces objectToAnalyse and UiTask refreshes the UI.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.os.SystemClock;
import android.os.Trace;

import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.Size;
import com.evtarix.MainActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import detection.PoseClassifier;
import detection.Recognition;

public final class PoseFrameProcessor implements FrameProcessor {
    public final MainActivity activity;

    public PoseFrameProcessor(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void process(Frame frame) {
        // scanStopped is checked before any conversion, so a stopped scan costs nothing per frame.
        if (!this.activity.scanStopped) {

            // Collect last obtained frame to be analyzed
            byte[] jpegData = (byte[]) frame.getData();
            Size size = frame.getSize();
            // The preview buffer is read as NV21 and compressed to JPEG at quality 100 only so
            // BitmapFactory can decode it into a Bitmap.
            YuvImage image = new YuvImage(jpegData, ImageFormat.NV21, size.getWidth(), size.getHeight(), null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, size.getWidth(), size.getHeight()), 100, stream);
            byte[] temporal = stream.toByteArray();

            // Rotate the image to the same rotation the user sees on screen
            final int frameRotation = frame.getRotationToUser();
            final Bitmap imageBitmap = BitmapFactory.decodeByteArray(temporal, 0, temporal.length, null);

            // Scan given image data for known items (will be skipped if already scanning)
            this.activity.getClass();
            // pendingScan is shared with CameraEventListener, which sets it at the shutter and
            // clears it when the picture arrives, so frames during a capture are skipped too.
            if (imageBitmap != null && !this.activity.pendingScan) {
                // Block further frames until this one is analyzed
                this.activity.pendingScan = true;

                long time = SystemClock.uptimeMillis();
                PoseClassifier poseClassifier = this.activity.analyzer;
                // The loops below read inputSize × inputSize pixels with a row stride of the
                // bitmap width, so this 300×300 size has to equal the classifier's inputSize.
                Bitmap bitmap = Bitmap.createScaledBitmap(imageBitmap, 300, 300, false);
                // Rotating a square by 90 or 270 degrees keeps it 300×300, so the pixel layout
                // still fits after rotation.
                if (frameRotation != 0) {
                    Matrix nMatrix = new Matrix();
                    nMatrix.postRotate(frameRotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), nMatrix, false);
                }

                Trace.beginSection("recognizeImage");

                Trace.beginSection("preprocessBitmap");
                // getPixels fills the pixels array with packed ARGB ints, row by row.
                bitmap.getPixels(poseClassifier.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                // The buffer is rewound so each frame is written from position 0, overwriting the
                // previous frame's input.
                poseClassifier.inputBuffer.rewind();
                for (int i2 = 0; i2 < poseClassifier.inputSize; i2++) {
                    for (int i3 = 0; i3 < poseClassifier.inputSize; i3++) {
                        int i4 = poseClassifier.pixels[(poseClassifier.inputSize * i2) + i3];
                        // Channels are written as R, G, B, and alpha is dropped. Quantized models
                        // take one byte per channel (0–255). Float models take each channel mapped
                        // to the range −1 to 1; for example, 255 becomes (255 − 127.5) / 127.5 =
                        // 1.0 and 0 becomes −1.0.
                        if (poseClassifier.isQuantized) {
                            poseClassifier.inputBuffer.put((byte) ((i4 >> 16) & 0xff));
                            poseClassifier.inputBuffer.put((byte) ((i4 >> 8) & 0xff));
                            poseClassifier.inputBuffer.put((byte) (i4 & 0xff));
                        } else {
                            poseClassifier.inputBuffer.putFloat((((i4 >> 16) & 0xff) - 127.5f) / 127.5f);
                            poseClassifier.inputBuffer.putFloat((((i4 >> 8) & 0xff) - 127.5f) / 127.5f);
                            poseClassifier.inputBuffer.putFloat(((i4 & 0xff) - 127.5f) / 127.5f);
                        }
                    }
                }
                Trace.endSection();
                Trace.beginSection("feed");
                // The outputs hold up to 10 detections: boxes of 4 coordinates, class indices,
                // scores and a count. They are allocated fresh each frame. Map keys 0 to 3 must
                // follow the model's output order.
                poseClassifier.outputLocations = (float[][][]) Array.newInstance(Float.TYPE, 1, 10, 4);
                poseClassifier.outputClasses = (float[][]) Array.newInstance(Float.TYPE, 1, 10);
                poseClassifier.outputScores = (float[][]) Array.newInstance(Float.TYPE, 1, 10);
                poseClassifier.numDetections = new float[1];
                Object[] objArr = {poseClassifier.inputBuffer};
                HashMap hashMap = new HashMap();
                hashMap.put(0, poseClassifier.outputLocations);
                hashMap.put(1, poseClassifier.outputClasses);
                hashMap.put(2, poseClassifier.outputScores);
                hashMap.put(3, poseClassifier.numDetections);
                Trace.endSection();
                Trace.beginSection("run");
                poseClassifier.interpreter.runForMultipleInputsOutputs(objArr, hashMap);
                Trace.endSection();
                // The reported count is cast to int and capped at 10, the size of the output
                // arrays. For example, 12.0 gives 10 and 3.0 gives 3.
                int min = Math.min(10, (int) poseClassifier.numDetections[0]);
                ArrayList arrayList2 = new ArrayList(min);
                for (int i5 = 0; i5 < min; i5++) {
                    float[][][] fArr = poseClassifier.outputLocations;
                    // The coordinates are read as top, left, bottom, right, reordered into RectF's
                    // left, top, right, bottom, and scaled by inputSize. For example, 0.2 becomes
                    // 60 at inputSize 300.
                    RectF rectF = new RectF(fArr[0][i5][1] * poseClassifier.inputSize, fArr[0][i5][0] * poseClassifier.inputSize, fArr[0][i5][3] * poseClassifier.inputSize, fArr[0][i5][2] * poseClassifier.inputSize);
                    // The class index is offset by one into labels, so class 0 maps to
                    // labels.get(1). The id is the detection's position as a string.
                    arrayList2.add(new Recognition("" + i5, (String) poseClassifier.labels.get(((int) poseClassifier.outputClasses[0][i5]) + 1), Float.valueOf(poseClassifier.outputScores[0][i5]), rectF));
                }
                Trace.endSection();

                ArrayList arrayList3 = new ArrayList();
                RectF rectF2 = null;
                int personCount = 0;
                Iterator it2 = arrayList2.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    Recognition recognition2 = (Recognition) it2.next();
                    recognition2.getLocation();
                    Float confidence = recognition2.confidence;

                    if (confidence.floatValue() >= 0.5f) {
                        String title2 = recognition2.title;
                        // People are counted but not kept individually; rectF2 ends up as the box
                        // of the last person seen and is used for the combined entry.
                        if (title2.equals("person")) {
                            personCount++;
                            rectF2 = recognition2.getLocation();
                        } else {
                            // This is a linear, exact and case-sensitive match against
                            // objectLabels; labels not listed are dropped.
                            Iterator it3 = this.activity.objectLabels.iterator();
                            boolean z = false;
                            while (true) {
                                if (!it3.hasNext()) {
                                    break;
                                } else if (((String) it3.next()).equals(title2)) {
                                    z = true;
                                    break;
                                }
                            }
                            if (z) {
                                arrayList3.add(new Recognition(null, title2, confidence, recognition2.getLocation()));
                            }
                        }
                    }
                }
                // A single person adds nothing. Exactly two give "2 person", and three or more
                // give "group". The entry gets confidence 1, which puts it first after the
                // descending sort.
                if (personCount >= 2) {
                    arrayList3.add(personCount == 2 ? new Recognition(null, "2 person", Float.valueOf(1f), rectF2) : new Recognition(null, "group", Float.valueOf(1f), rectF2));
                }
                // Sorting by descending confidence means that when HashSet.add rejects a repeated
                // title, the entry already kept is the most confident one for that label.
                Collections.sort(arrayList3, new ResultScoreComparator());
                HashSet hashSet = new HashSet();
                ArrayList arrayList4 = new ArrayList();
                Iterator it4 = arrayList3.iterator();
                while (it4.hasNext()) {
                    Recognition recognition3 = (Recognition) it4.next();
                    if (hashSet.add(recognition3.title)) {
                        arrayList4.add(recognition3);
                    }
                }
                ArrayList arrayList5 = this.activity.pendingItems;
                // pendingItems holds the candidate list. analyzeIndex counts consecutive frames in
                // which samePoseList finds it unchanged, and drops back to 0 when the list
                // changes.
                if (MainActivity.samePoseList(arrayList5, arrayList4)) {
                    this.activity.analyzeIndex++;
                } else {
                    this.activity.analyzeIndex = 0;
                    arrayList5.clear();
                    arrayList5.addAll(arrayList4);
                }
                // The list is adopted only once analyzeIndex exceeds displayMode. For example,
                // with displayMode 4, it needs five repeats after the frame that introduced it. It
                // is published only when it differs from objectToAnalyse and is non-empty, so an
                // empty result never clears the shown objects. runOnUiThread is needed because
                // views and adapters must be touched from the main thread.
                if (this.activity.analyzeIndex > this.activity.displayMode) {
                    ArrayList arrayList6 = this.activity.objectToAnalyse;
                    if (!MainActivity.samePoseList(arrayList5, arrayList6) && arrayList5.size() > 0) {
                        arrayList6.clear();
                        arrayList6.addAll(arrayList5);
                        this.activity.runOnUiThread(new UiTask(this.activity, 1));
                    }
                } else if (this.activity.analyzeIndex == this.activity.displayMode / 2) {
                    // Halfway there, using integer division (displayMode 5 gives 2), UiTask 2
                    // gives a vibration. With displayMode 0 or 1 the halfway point is 0, so the
                    // pulse fires on the frame where the list first changes.
                    this.activity.runOnUiThread(new UiTask(this.activity, 2));
                }

                // Derive the number of matching frames needed from how long this analysis took
                int matchCap = (int) (SystemClock.uptimeMillis() - time);
                // This is the time in milliseconds since inference began, after the frame
                // conversion. 500 divided by it sets the repeat count: 100 ms gives 5, 40 ms gives
                // 12 (capped to 9), and over 500 ms gives 0, which adopts a list on its first
                // repeat.
                int newCap = 500 / matchCap;
                if (newCap < 1) {
                    newCap = 0;
                } else if (newCap > 9) {
                    newCap = 9;
                }
                this.activity.displayMode = newCap;
                System.out.println("MatchCap = " + this.activity.displayMode);
                // The flag is cleared only after displayMode is updated, so the next frame starts
                // with the new repeat count.
                this.activity.pendingScan = false;
            }
        }
    }
}
