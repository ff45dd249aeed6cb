/*
 * Reads the path configuration a FileProvider declares and keeps each entry as a name mapped to a
 * canonical directory. The constructor does all the work: it looks up the provider's meta-data
 * XML, walks it once and fills roots. Any failure on the way, including an authority that no
 * provider matches, comes out as IllegalArgumentException.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Environment;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.HashMap;

/**
 * The roots a FileProvider authority shares, by name, as its meta-data paths file
 * (res/xml/file_paths.xml) configures them.
 */
public final class ProviderPaths {
    public final String authority;
    public final HashMap<String, File> roots = new HashMap<>();

    public ProviderPaths(Context context, String authority) {
        this.authority = authority;
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        try (XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS")) {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                File base = null;
                // Other tags, such as root-path or the enclosing paths element, leave base null
                // and are skipped.
                if (type != XmlPullParser.START_TAG) continue;
                else if (parser.getName().equals("external-path")) base = Environment.getExternalStorageDirectory();
                else if (parser.getName().equals("files-path")) base = context.getFilesDir();
                else if (parser.getName().equals("cache-path")) base = context.getCacheDir();
                if (base != null) {
                    // For example, a files-path with name photos and path images maps photos to
                    // the canonical form of filesDir/images; if a name repeats, the last entry
                    // wins.
                    roots.put(parser.getAttributeValue(null, "name"), new File(base, parser.getAttributeValue(null, "path")).getCanonicalFile());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to read the paths of " + authority, e);
        }
    }
}
