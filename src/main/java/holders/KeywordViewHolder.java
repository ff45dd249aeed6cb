/*
 * Caches a suggestion row's text and its two action buttons once per holder. The search tests use
 * these fields directly: they click replaceButton and addButton and read keywordText, whose text
 * can carry a colored span over the typed part.
 */
package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;

/**
 * A keyword suggestion (keyword_big_layout): its text, a button searching it alone and one adding
 * it to the current keywords.
 */
public final class KeywordViewHolder extends RecyclerView.ViewHolder {
    public final TextView keywordText;
    public final ImageView replaceButton;
    public final ImageView addButton;

    public KeywordViewHolder(View view) {
        super(view);
        this.keywordText = view.findViewById(R.id.keyword_big_text);
        this.replaceButton = view.findViewById(R.id.keyword_big_replace);
        this.addButton = view.findViewById(R.id.keyword_big_add);
    }
}
