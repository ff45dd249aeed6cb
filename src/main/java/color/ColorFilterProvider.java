/*
 * Declares one factory method that returns a ColorFilter for the caller to apply.
 */
package color;

import android.graphics.ColorFilter;

/** Something that supplies a color filter, e.g. for tinting an animation.. */
public interface ColorFilterProvider {
    ColorFilter createColorFilter();
}
