/*
 * Stand-in for the TensorFlow Lite runtime (org.tensorflow:tensorflow-lite, whose natives are
 * Android-only): InterpreterApi.create finds the runtime by loading this class by name. Its
 * interpreter ignores the model bytes and computes the outputs of an SSD object detector (boxes
 * [1][n][4] as top, left, bottom, right fractions, classes [1][n], scores [1][n], count [1]) from
 * the square RGB UINT8 input: every connected region of strongly coloured pixels is one detection,
 * named by its hue (HUE_CLASSES), boxed by its bounds and scored by its mean colour strength
 * (chroma / 255), so a pale region scores under 0.5. Detections come best score first. A run
 * takes INFERENCE_MILLIS of the device's clock (SystemClock.sleep; under Robolectric it moves the
 * host's paused clock), as a real model's inference takes time.
 */
package org.tensorflow.lite;

import android.os.SystemClock;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.tensorflow.lite.nnapi.NnApiDelegate;

final class InterpreterFactoryImpl implements InterpreterFactoryApi {
    /** Class numbers (label map line - 1) by the hue's high channels, R 4 + G 2 + B 1. */
    static final int[] HUE_CLASSES = {
            -1, 17 /* blue: dog */, 16 /* green: cat */, 2 /* cyan: car */,
            0 /* red: person */, 15 /* magenta: bird */, 1 /* yellow: bicycle */};
    static final int MIN_CHROMA = 64;
    static final int INFERENCE_MILLIS = 100;

    @Override
    public InterpreterApi create(ByteBuffer model, InterpreterApi.Options options) {
        return new Detector();
    }

    @Override
    public InterpreterApi create(File model, InterpreterApi.Options options) {
        return new Detector();
    }

    @Override
    public String runtimeVersion() {
        // This throws here, whereas the real factory returns the TensorFlow Lite runtime's version
        // string.
        throw new UnsupportedOperationException();
    }

    @Override
    public String schemaVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public NnApiDelegate.PrivateInterface createNnApiDelegateImpl(NnApiDelegate.Options options) {
        // This throws here, whereas the real factory builds the NNAPI delegate's implementation.
        throw new UnsupportedOperationException();
    }

    static final class Detector implements InterpreterApi {
        @Override
        public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
            // There are no argument checks here; the real interpreter rejects null or empty inputs
            // with IllegalArgumentException.
            ByteBuffer in = (ByteBuffer) inputs[0];
            int side = (int) Math.sqrt(in.capacity() / 3), n = side * side;
            int[] hue = new int[n], chroma = new int[n];
            for (int p = 0; p < n; p++) {
                int r = in.get(3 * p) & 0xff, g = in.get(3 * p + 1) & 0xff, b = in.get(3 * p + 2) & 0xff;
                int min = Math.min(r, Math.min(g, b)), c = Math.max(r, Math.max(g, b)) - min;
                if (c < MIN_CHROMA) continue;
                chroma[p] = c;
                hue[p] = (r - min > c / 2 ? 4 : 0) | (g - min > c / 2 ? 2 : 0) | (b - min > c / 2 ? 1 : 0);
            }
            // Flood-fill each region of one hue; a found pixel's hue is cleared so it is taken once.
            List<float[]> found = new ArrayList<>();
            int[] stack = new int[n];
            for (int p = 0; p < n; p++) {
                int h = hue[p], top = side, left = side, bottom = 0, right = 0, size = 0, sp = 0;
                long strength = 0;
                if (h == 0) continue;
                hue[p] = 0;
                stack[sp++] = p;
                while (sp > 0) {
                    int q = stack[--sp], x = q % side, y = q / side;
                    size++;
                    strength += chroma[q];
                    top = Math.min(top, y);
                    left = Math.min(left, x);
                    bottom = Math.max(bottom, y + 1);
                    right = Math.max(right, x + 1);
                    for (int nb : new int[]{x > 0 ? q - 1 : -1, x < side - 1 ? q + 1 : -1, q - side, q + side}) {
                        if (nb >= 0 && nb < n && hue[nb] == h) {
                            hue[nb] = 0;
                            stack[sp++] = nb;
                        }
                    }
                }
                if (size * 500 >= n) { // smaller specks are noise
                    found.add(new float[]{strength / (255f * size), HUE_CLASSES[h],
                            top / (float) side, left / (float) side, bottom / (float) side, right / (float) side});
                }
            }
            found.sort((a, b) -> Float.compare(b[0], a[0]));
            float[][][] boxes = (float[][][]) outputs.get(0);
            float[][] classes = (float[][]) outputs.get(1), scores = (float[][]) outputs.get(2);
            int count = Math.min(found.size(), scores[0].length);
            for (int i = 0; i < count; i++) {
                float[] d = found.get(i);
                scores[0][i] = d[0];
                classes[0][i] = d[1];
                System.arraycopy(d, 2, boxes[0][i], 0, 4);
            }
            ((float[]) outputs.get(3))[0] = count;
            SystemClock.sleep(INFERENCE_MILLIS);
        }

        @Override
        public void close() {
        }

        @Override
        public void run(Object input, Object output) {
            // This throws here, whereas the real interpreter runs a model with a single input and
            // a single output.
            throw new UnsupportedOperationException();
        }

        @Override
        public void allocateTensors() {
            // This throws here, whereas the real interpreter allocates memory for its tensors.
            throw new UnsupportedOperationException();
        }

        @Override
        public void resizeInput(int index, int[] dims) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void resizeInput(int index, int[] dims, boolean strict) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getInputTensorCount() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getInputIndex(String name) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Tensor getInputTensor(int index) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getOutputTensorCount() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getOutputIndex(String name) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Tensor getOutputTensor(int index) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Long getLastNativeInferenceDurationNanoseconds() {
            throw new UnsupportedOperationException();
        }
    }
}
