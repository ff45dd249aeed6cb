/*
 * One click handler serves several screens, chosen by the action code. Code 0 closes a report
 * screen, code 1 builds a support email from the report screen's fields and opens an email
 * chooser, and any other code closes the about screen. The target must be the activity type that
 * its code casts to.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.evtarix.AboutAppActivity;
import com.evtarix.R;
import com.evtarix.ReportActivity;

import androidx.appcompat.app.AppCompatActivity;
import util.ToastHelper;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final AppCompatActivity target;
    public ActionClickListener(AppCompatActivity target, int action) {
        this.action = action;
        this.target = target;
    }
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                ((ReportActivity) target).finish();
                return;
            case 1: {
                ReportActivity act = (ReportActivity) target;

                String content = "Contact Support\n\n";

                // The content id and link lines are added only when present: a positive id or a
                // non-null link.
                if (act.contentId > 0) {
                    content += "content id : " + act.contentId + "\n";
                }
                if (act.link != null) {
                    content += "link : " + act.link + "\n";
                }
                content += "\nAdditional Details : \n";

                // Details made only of whitespace count as empty and get the placeholder line.
                if (act.detailsInput.getText().toString().trim().length() > 0) {
                    content += act.detailsInput.getText() + "\n";
                } else {
                    content += "noting here\n";
                }

                content += "\n* Device OS Ver : " + Build.VERSION.SDK_INT + "\n";

                // If the package info cannot be found, the email still goes out with a fallback
                // version line.
                try {
                    content += "* App ver : " + act.getPackageManager().getPackageInfo(
                            act.getPackageName(), 0).versionName + "\n";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    content += "* App ver : " + "not available" + "\n";
                }

                // The subject takes the label of the checked report type, so selectedRadio must
                // already be set.
                String subj = "Report a " + act.selectedRadio.getText();

                // The SENDTO selector with a bare mailto: URI limits the chooser to email apps,
                // while the SEND intent carries the recipient, subject and body.
                Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
                emailSelectorIntent.setData(Uri.parse("mailto:"));

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        act.getString(R.string.support_email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
                emailIntent.putExtra(Intent.EXTRA_TEXT, content);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                emailIntent.setSelector(emailSelectorIntent);

                act.startActivity(Intent.createChooser(emailIntent, "Send Email"));

                // The chooser is started first; the toast follows only when no activity resolves
                // the send intent.
                if (emailIntent.resolveActivity(act.getPackageManager()) == null) {
                    ToastHelper.show(act,
                            act.getString(R.string.no_email_app), Toast.LENGTH_LONG);
                }
                return;
            }
            default:
                ((AboutAppActivity) target).finish();
                return;
        }
    }
}
