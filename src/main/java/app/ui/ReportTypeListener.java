/*
 * Keeps the report screen's description and input hint in step with the chosen report type. It
 * also records the checked button as selectedRadio, which later supplies the email subject.
 */
package app.ui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evtarix.R;
import com.evtarix.ReportActivity;

public final class ReportTypeListener implements RadioGroup.OnCheckedChangeListener {
    public final ReportActivity activity;

    public ReportTypeListener(ReportActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int id) {
        ReportActivity act = this.activity;
        // The checked id is looked up on the activity, and the resulting button is compared by
        // identity with the activity's radio fields.
        act.selectedRadio = (RadioButton) act.findViewById(id);
        RadioButton b = act.selectedRadio;

        if (b == act.technicalRadio){
            act.descriptionText.setText(act.getText(R.string.report_desc_technical));
            act.detailsInput.setHint(act.getText(R.string.issue_hint));
        } else if (b == act.copyrightRadio){
            act.descriptionText.setText(act.getText(R.string.report_desc_copyright));
            act.detailsInput.setHint(act.getText(R.string.additional_details));
        } else if (b == act.otherRadio1) {
            act.descriptionText.setText(act.getText(R.string.report_desc_other));
            act.detailsInput.setHint(act.getText(R.string.additional_details));
        } else if (b == act.otherRadio2){
            act.descriptionText.setText(act.getText(R.string.report_desc_other));
            act.detailsInput.setHint(act.getText(R.string.additional_details));
        } else if (b == act.otherRadio3){
            act.descriptionText.setText(act.getText(R.string.report_desc_other));
            act.detailsInput.setHint(act.getText(R.string.additional_details));
        } else {
            act.descriptionText.setText(act.getText(R.string.report_desc_other));
            act.detailsInput.setHint(act.getText(R.string.additional_details));
        }
    }
}
