package d1tmp;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.AboutAppActivity;
import com.evtarix.PhotosActivity;
import com.evtarix.R;
import com.evtarix.ReportActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import database.DatabaseHelper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class D1SmokeTest {
    void idle(int n) throws Exception {
        for (int i = 0; i < n; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(20); }
    }

    @Test
    public void photos() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/EvtaRix");
        dir.mkdirs();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        for (int i = 1; i <= 3; i++) {
            File f = new File(dir, "p" + i + ".jpg");
            try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[]{1, 2, 3}); }
            ContentValues cv = new ContentValues();
            cv.put("ogFilePath", f.getAbsolutePath());
            db.database.insert("Records", null, cv);
        }
        db.close();
        ActivityController<PhotosActivity> c = Robolectric.buildActivity(PhotosActivity.class).setup();
        PhotosActivity a = c.get();
        for (int i = 0; i < 100 && a.records.isEmpty(); i++) idle(1);
        idle(5);
        assertEquals(3, a.records.size());
        assertTrue(a.records.get(0).getOgFilePath().endsWith("p3.jpg"));
        assertTrue(a.records.get(0).isSelected());
        assertEquals(View.GONE, a.emptyText.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_photos_share).getVisibility());
        RecyclerView thumbs = a.findViewById(R.id.recycler_photos_thumbnails);
        thumbs.measure(1000, 200); thumbs.layout(0, 0, 1000, 200);
        System.out.println("thumb children " + thumbs.getChildCount() + " photo children " + a.listView.getChildCount());
        thumbs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail_photo).performClick();
        idle(3);
        assertEquals(1, a.selectedIndex);
        a.findViewById(R.id.img_photos_share).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = inner.getParcelableExtra(Intent.EXTRA_STREAM);
        System.out.println("share uri " + uri);
        assertEquals("content://com.evtarix.provider/photos/p2.jpg", uri.toString());
        a.findViewById(R.id.img_photos_delete).performClick();
        idle(3);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.delete_dialog_btn).performClick();
        idle(3);
        assertEquals(2, a.records.size());
        assertFalse(new File(dir, "p2.jpg").exists());
        assertEquals(1, a.selectedIndex);
        assertTrue(a.records.get(1).isSelected());
        assertTrue(a.records.get(1).getOgFilePath().endsWith("p1.jpg"));
        // delete remaining
        for (int k = 0; k < 2; k++) {
            a.findViewById(R.id.img_photos_delete).performClick(); idle(2);
            ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.delete_dialog_btn).performClick(); idle(2);
        }
        assertEquals(0, a.records.size());
        assertEquals(View.VISIBLE, a.emptyText.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.img_photos_share).getVisibility());
        a.findViewById(R.id.img_photos_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void report() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        i.putExtra("contentId", "42"); i.putExtra("link", "http://127.0.0.1:1/none.jpg");
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class, i).setup().get();
        for (int k = 0; k < 400 && a.loadingIndicator.getVisibility() == View.VISIBLE; k++) idle(1);
        System.out.println("indicator " + a.loadingIndicator.getVisibility());
        assertEquals(42, a.contentId);
        assertSame(a.technicalRadio, a.selectedRadio);
        a.copyrightRadio.performClick();
        assertSame(a.copyrightRadio, a.selectedRadio);
        assertEquals(a.getText(R.string.report_desc_copyright).toString(), a.descriptionText.getText().toString());
        a.findViewById(R.id.txt_report_send).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println(inner.getStringExtra(Intent.EXTRA_SUBJECT) + "\n" + inner.getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.scroll_report).scrollTo(0, 300);
        idle(1);
        System.out.println("header '" + a.contentHeader.getText() + "'");
        a.findViewById(R.id.img_report_close).performClick();
        assertTrue(a.isFinishing());
        ReportActivity b = Robolectric.buildActivity(ReportActivity.class).setup().get();
        assertEquals(0, b.contentId);
        assertEquals(View.GONE, b.findViewById(R.id.layout_report_content).getVisibility());
    }

    @Test
    public void about() {
        AboutAppActivity a = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        System.out.println(((TextView) a.findViewById(R.id.txt_about_version)).getText());
        a.findViewById(R.id.img_about_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void mainBits() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        com.evtarix.MainActivity a = Robolectric.buildActivity(com.evtarix.MainActivity.class).setup().get();
        idle(10);
        new app.ui.ControlClickListener(a, 1).onClick(null);
        idle(30);
        assertTrue(a.cameraHelper.isAdded());
        System.out.println("gallery title: " + a.cameraHelper.titleView.getText() + " items " + a.cameraHelper.items.size());
        new app.ui.ControlClickListener(a, 1).onClick(null);
        idle(2);
        showcase.ShowcaseHelper.show(a, a.addAnalyze, "t", "d", new com.getkeepsafe.taptargetview.TapTargetView.Listener());
        idle(5);
        new app.ui.ControlClickListener(a, 12).onClick(null);
        idle(5);
        System.out.println("more visibility while menu: " + a.more.getVisibility());
        new app.ui.ControlClickListener(a, 3).onClick(null);
        System.out.println("started " + shadowOf(a).getNextStartedActivity());
    }
}
