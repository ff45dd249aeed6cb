/*
 * Stand-in for ImageSegmenter of org.tensorflow:tensorflow-lite-task-vision (its natives are
 * Android-only); it replaces the real class and its nested options classes, keeping the members the
 * app calls. Like the real one it opens the model from the app's assets (a missing model is an
 * IOException), but it ignores the model bytes and computes a category mask from the input image:
 * pixels close to the colour of the top-left corner are background (label 0), the rest person
 * (label 15), labels numbered as in the Pascal VOC list of a DeepLab model.
 */
package org.tensorflow.lite.task.vision.segmenter;

import android.content.Context;

import org.tensorflow.lite.support.image.TensorImage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImageSegmenter {
    private static final String[] LABELS = ("background,aeroplane,bicycle,bird,boat,bottle,bus,car,cat,chair,cow,"
            + "diningtable,dog,horse,motorbike,person,pottedplant,sheep,sofa,train,tv").split(",");
    private static final int PERSON = 15;
    /** Largest sum of channel differences from the corner colour that still counts as background. */
    private static final int BACKGROUND_DISTANCE = 60;

    private final OutputType outputType;

    private ImageSegmenter(OutputType outputType) {
        this.outputType = outputType;
    }

    public static ImageSegmenter createFromFileAndOptions(Context context, String modelPath, ImageSegmenterOptions options)
            throws IOException {
        // Any asset that opens is accepted, even one that is not a valid TFLite model, which the
        // real ImageSegmenter would reject when it loads the model.
        context.getAssets().openFd(modelPath).close();
        return new ImageSegmenter(options.outputType);
    }

    public List<Segmentation> segment(TensorImage image) {
        // The Task Library also returns per-label confidence masks for CONFIDENCE_MASK, but this
        // stub throws for any output type other than CATEGORY_MASK.
        if (outputType != OutputType.CATEGORY_MASK) {
            throw new UnsupportedOperationException("The stand-in computes category masks only");
        }
        int width = image.getWidth(), height = image.getHeight();
        int[] rgb = image.getTensorBuffer().getIntArray();
        ByteBuffer mask = ByteBuffer.allocateDirect(width * height);
        for (int p = 0; p < width * height; p++) {
            int distance = Math.abs(rgb[3 * p] - rgb[0]) + Math.abs(rgb[3 * p + 1] - rgb[1]) + Math.abs(rgb[3 * p + 2] - rgb[2]);
            mask.put(p, (byte) (distance <= BACKGROUND_DISTANCE ? 0 : PERSON));
        }
        List<ColoredLabel> labels = new ArrayList<>();
        for (int i = 0; i < LABELS.length; i++) {
            labels.add(ColoredLabel.create(LABELS[i], "", 0xff000000 | i * 12 * 0x010101));
        }
        List<TensorImage> masks = outputType.createMasksFromBuffer(Collections.singletonList(mask), new int[]{height, width});
        return Collections.singletonList(Segmentation.create(outputType, masks, labels));
    }

    public static final class ImageSegmenterOptions {
        private final OutputType outputType;

        private ImageSegmenterOptions(OutputType outputType) {
            this.outputType = outputType;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private OutputType outputType = OutputType.CATEGORY_MASK;

            public Builder setOutputType(OutputType outputType) {
                this.outputType = outputType;
                return this;
            }

            public ImageSegmenterOptions build() {
                return new ImageSegmenterOptions(outputType);
            }
        }
    }
}
