/*
 * Opens one private SharedPreferences file at construction. processBitmap compresses a bitmap to
 * JPEG, Base64-encodes the bytes and saves them under a single key, replacing the previous photo.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * The app's preferences helper over the "SAVES" file. processBitmap keeps the last photo's small
 * bitmap there as a Base64 JPEG under LAST_PHOTO, which MainActivity reads back on start.
 */
public final class PreferencesHelper {
    public final Context context;
    public final SharedPreferences preferences;

    public PreferencesHelper(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("SAVES", Context.MODE_PRIVATE);
    }

    public final void processBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 is lossy, so decoding the stored string gives a close copy of the bitmap, not
        // the same pixels.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LAST_PHOTO", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
        // apply updates the in-memory preferences at once and writes the file in the background,
        // without reporting a failure.
        editor.apply();
    }
}
