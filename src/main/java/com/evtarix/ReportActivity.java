/*
 * Reads the optional pose extras, shows the pose's image when a link came with them, and sets up
 * the type choice, the scroll hint and the two action buttons. The RadioGroup listener is attached
 * before the first check, so the initial technical choice fills selectedRadio and the texts before
 * any button can be tapped. The listener classes get this activity and work through its public
 * fields.
 */
package com.evtarix;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import app.ui.ActionClickListener;
import app.ui.GalleryLoadCallback;
import app.ui.ReportTypeListener;
import app.ui.ScrollHintListener;

/** Report screen: the user picks a report type, writes the details and
 * sends them by e-mail. Opened for a pose (extras "contentId" and "link")
 * or from the menu without one..
 * */
public class ReportActivity extends AppCompatActivity {
    // The reported pose's id (0 when there is none) and its image URL (or null).
    public long contentId;
    public String link;
    public EditText detailsInput;
    // The checked report type; its text goes into the e-mail subject.
    public RadioButton selectedRadio, technicalRadio, copyrightRadio, otherRadio1, otherRadio2, otherRadio3;
    public TextView descriptionText, contentHeader;
    public ProgressBar loadingIndicator;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        contentId = getIntent().getLongExtra("contentId", 0);
        link = getIntent().getStringExtra("link");

        detailsInput = findViewById(R.id.edit_report_details);
        technicalRadio = findViewById(R.id.radio_report_technical);
        copyrightRadio = findViewById(R.id.radio_report_copyright);
        otherRadio1 = findViewById(R.id.radio_report_other1);
        otherRadio2 = findViewById(R.id.radio_report_other2);
        otherRadio3 = findViewById(R.id.radio_report_other3);
        descriptionText = findViewById(R.id.txt_report_desc);
        contentHeader = findViewById(R.id.txt_report_header);
        loadingIndicator = findViewById(R.id.progress_report_content);
        ImageView contentImage = findViewById(R.id.img_report_content);

        // The reported pose's image; the indicator under it is covered once it loads,
        // and hidden when it fails.
        if (link != null) {
            Picasso.get().load(link).error(R.drawable.error_img).into(contentImage, new GalleryLoadCallback(this));
        } else {
            // No link means no pose, so the whole content section is taken out of the layout.
            findViewById(R.id.layout_report_content).setVisibility(View.GONE);
        }

        RadioGroup types = findViewById(R.id.radio_report_types);
        // Attached before the check below; otherwise that first check would fire no listener and
        // leave selectedRadio unset.
        types.setOnCheckedChangeListener(new ReportTypeListener(this));
        // Checking a type calls the listener, which sets selectedRadio, the description and the hint.
        types.check(R.id.radio_report_technical);

        // setOnScrollChangeListener on a plain View needs API level 23 or later.
        findViewById(R.id.scroll_report).setOnScrollChangeListener(new ScrollHintListener(this));
        findViewById(R.id.img_report_close).setOnClickListener(new ActionClickListener(this, 0));
        // Kind 0 goes on the close icon and kind 1 on the send text.
        findViewById(R.id.txt_report_send).setOnClickListener(new ActionClickListener(this, 1));
    }
}
