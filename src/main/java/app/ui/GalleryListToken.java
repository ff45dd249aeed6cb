/*
 * Captures the generic type List of GalleryModel so that Gson can build a typed list from JSON.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;
import com.evtarix.models.GalleryModel;

import java.util.List;

class GalleryListToken extends TypeToken<List<GalleryModel>> {
    public GalleryListToken() {
    }
}
