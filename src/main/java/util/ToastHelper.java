/*
 * Two static ways to show a toast: plain text, or a custom layout with a background, an icon and
 * text. Both switch to the application context first.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtarix.R;

/**
 * Toasts shown through the application context, so they outlive the activity that asks for them.
 */
public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    /**
     * A toast whose view is styled_toast: the given background drawable behind the given icon and
     * text.
     */
    public static void showStyledToast(Context context, int backgroundRes, int iconRes, CharSequence text, int duration) {
        Context appContext = context.getApplicationContext();
        // With a null root, the layout's own root size attributes are not applied, and the toast
        // window decides the size.
        View layout = LayoutInflater.from(appContext).inflate(R.layout.styled_toast, null);
        // Replaces whatever background the layout's root declared, so each call picks the bubble's
        // look.
        layout.setBackgroundResource(backgroundRes);
        ((ImageView) layout.findViewById(R.id.styled_toast_icon)).setImageResource(iconRes);
        ((TextView) layout.findViewById(R.id.styled_toast_text)).setText(text);
        Toast toast = new Toast(appContext);
        // Passed through unchecked: expected to be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
