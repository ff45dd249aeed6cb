/*
 * Fills the about screen's version line from the package's versionName and wires the close icon.
 */
package com.evtarix;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.ActionClickListener;

/** Shows the app's name and version, and closes.. */
public class AboutAppActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String version;
        try {
            // A failed lookup and a missing versionName both end in the not_available text, so the
            // line always shows something.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = null;
        }
        if (version == null) {
            version = getString(R.string.not_available);
        }
        ((TextView) findViewById(R.id.txt_about_version)).setText(getString(R.string.about_version, version));

        // ActionClickListener kind 2 serves the close icon here.
        findViewById(R.id.img_about_close).setOnClickListener(new ActionClickListener(this, 2));
    }
}
