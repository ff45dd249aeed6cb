/*
 * Holds a segmenter built from the deeplabv3 model in the app's assets, together with the state
 * one segmentation run needs. setup() must run before MainActivity uses imageSegmenter, and if
 * imageSegmenter is still null afterwards, no overlay can be made.
 */
package detection;

import android.content.Context;

import org.tensorflow.lite.task.vision.segmenter.ImageSegmenter;
import org.tensorflow.lite.task.vision.segmenter.OutputType;

import java.io.IOException;

import app.ui.OverlayLoadCallback;

/**
 * Makes a pose overlay by segmenting the pose image when the pose has none. MainActivity runs the
 * segmenter and stores the source size in width and height, so the mask can be scaled back to it;
 * callback receives the result.
 */
public class OverlaySegmenter {
    /**
     * An asset name; createFromFileAndOptions looks it up in the app's assets.
     */
    private static final String MODEL_FILE = "deeplabv3.tflite";

    private final Context context;
    public final OverlayLoadCallback callback;
    /**
     * Null until setup succeeds.
     */
    public ImageSegmenter imageSegmenter;
    public int width;
    public int height;

    public OverlaySegmenter(Context context, OverlayLoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Creates the segmenter from the model asset, one category label a pixel. If the model cannot
     * be loaded, the error is printed and imageSegmenter stays null.
     */
    public void setup() {
        ImageSegmenter.ImageSegmenterOptions options = ImageSegmenter.ImageSegmenterOptions.builder()
                .setOutputType(OutputType.CATEGORY_MASK)
                .build();
        try {
            // Both checked and unchecked failures during creation are caught here, so setup itself
            // never throws them.
            this.imageSegmenter = ImageSegmenter.createFromFileAndOptions(this.context, MODEL_FILE, options);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
