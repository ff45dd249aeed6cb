/*
 * Loads the detection model and its labels once through create(), which is the only way to get an
 * instance, and preallocates the input buffers used for each frame. create() reads the label file,
 * builds the interpreter from a memory-mapped model, then sizes pixels and inputBuffer for a
 * 300x300 image; any failure surfaces as IOException. The object then serves as long-lived state
 * for PoseFrameProcessor, which reuses the same buffers for every frame.
 */
package detection;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import org.tensorflow.lite.InterpreterApi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The object detector: a quantized (UINT8) SSD model taking a 300x300 RGB image. The buffers here
 * are filled and read by PoseFrameProcessor for each frame; the output arrays are created there
 * before every run.
 */
public class PoseClassifier {
    private static final String MODEL_FILE = "detect.tflite";
    private static final String LABEL_FILE = "labelmap.txt";
    private static final int INPUT_SIZE = 300;

    /**
     * One label a line, as in the label map. The model's class numbers start at the second line.
     */
    public final List<String> labels = new ArrayList<>();
    /**
     * Always 300 and true after create(); they are kept as fields for the frame code to read.
     */
    public int inputSize;
    public boolean isQuantized;
    /**
     * One int per pixel of the 300x300 input, which makes 90000 entries.
     */
    public int[] pixels;
    public ByteBuffer inputBuffer;
    public float[][][] outputLocations;
    public float[][] outputClasses;
    public float[][] outputScores;
    public float[] numDetections;
    public InterpreterApi interpreter;

    private PoseClassifier() {
    }

    public static PoseClassifier create(AssetManager assets) throws IOException {
        PoseClassifier classifier = new PoseClassifier();
        BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(LABEL_FILE), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                classifier.labels.add(line);
            }
        } finally {
            // Closed even when a read fails, before the IOException leaves create().
            reader.close();
        }
        classifier.inputSize = INPUT_SIZE;
        classifier.isQuantized = true;
        try {
            classifier.interpreter = InterpreterApi.create(loadModel(assets), new InterpreterApi.Options());
        } catch (IllegalStateException | IllegalArgumentException e) {
            // No TFLite runtime linked in, or a model it cannot read: reported like a missing file.
            throw new IOException("Could not create the detector's interpreter", e);
        }
        classifier.pixels = new int[INPUT_SIZE * INPUT_SIZE];
        // One byte a channel for the quantized model; a float model would need four.
        classifier.inputBuffer = ByteBuffer.allocateDirect(1 * INPUT_SIZE * INPUT_SIZE * 3);
        classifier.inputBuffer.order(ByteOrder.nativeOrder());
        return classifier;
    }

    /**
     * Maps the model straight from the app package, which works only if it is stored
     * uncompressed.
     */
    private static MappedByteBuffer loadModel(AssetManager assets) throws IOException {
        AssetFileDescriptor fd = assets.openFd(MODEL_FILE);
        try {
            FileInputStream stream = new FileInputStream(fd.getFileDescriptor());
            try {
                FileChannel channel = stream.getChannel();
                // The asset is a slice of the package file, so the mapping starts at its offset
                // and spans its declared length.
                return channel.map(FileChannel.MapMode.READ_ONLY, fd.getStartOffset(), fd.getDeclaredLength());
            } finally {
                // Closing the stream and the descriptor after mapping is allowed, because a mapped
                // buffer stays valid until it is garbage-collected.
                stream.close();
            }
        } finally {
            fd.close();
        }
    }
}
