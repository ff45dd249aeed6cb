/*
 * Holds one keyword result: an id, title, confidence and location that never change, plus a list
 * of matching poses that callers fill through getMatches. Nothing here checks or copies its
 * inputs.
 */
package detection;

import android.graphics.RectF;

import com.evtarix.models.PoseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One detected or hand-picked object. The location is in detector input coordinates (0 to 300)
 * and is null for keywords picked by hand. The matches list starts empty and is filled with the
 * poses suggested for this title.
 */
public class Recognition {
    public final String id;
    public final String title;
    public final Float confidence;
    private final RectF location;
    /**
     * The reference is final but the contents are not. Every caller of getMatches shares this one
     * list.
     */
    private final List<PoseModel> matches = new ArrayList<>();

    public Recognition(String id, String title, Float confidence, RectF location) {
        this.id = id;
        this.title = title;
        this.confidence = confidence;
        this.location = location;
    }

    public RectF getLocation() {
        return this.location;
    }

    /**
     * Returns the list itself, so callers add to and clear it in place.
     */
    public List<PoseModel> getMatches() {
        return this.matches;
    }
}
