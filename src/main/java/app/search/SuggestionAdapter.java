/*
 * Adapter that lists suggestion strings, colours the part of each that matches the current query,
 * and gives every row two buttons. Both buttons are handled by SuggestionClickListener: mode 0
 * replaces the selected keywords and mode 1 adds to them. query starts empty and is read on each
 * bind; listener is read later by those click handlers.
 */
package app.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;

import java.util.ArrayList;
import java.util.List;

import holders.KeywordViewHolder;

import android.view.ViewGroup;

public final class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  // Members variables
  public final Context context;
  public final List items;

  // Listeners
  public SuggestionListener listener;

  /**
   * An empty query shows plain text, and any other value turns on highlighting at the next bind.
   */
  public String query;

  /**
   * Constructor
   */
  public SuggestionAdapter(ArrayList items, FragmentActivity context) {
    this.query = "";
    this.items = items;
    this.context = context;
  }

  @NonNull
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.keyword_big_layout, parent, false);
    return new KeywordViewHolder(view);
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder view_holder, int position) {
    final KeywordViewHolder holder = (KeywordViewHolder) view_holder;
    final String model = (String) items.get(position);

    // Colours query.length() characters from the first case-sensitive occurrence of query in the
    // item: for the item "yoga pose" and the query "pose", start is 5 and the span covers 5 to 9.
    if (query.length() > 0) {
      int end = query.length();
      int start = TextUtils.indexOf(model, query);
      SpannableString text = new SpannableString(model);
      ForegroundColorSpan span = new ForegroundColorSpan(context.getColor(R.color.purple));
      text.setSpan(span, start, end + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      holder.keywordText.setText(text, TextView.BufferType.SPANNABLE);
    } else {
      holder.keywordText.setText(model);
    }

    // Listeners are rebuilt on every bind so that each one carries this row's current string.
    holder.replaceButton.setOnClickListener(new SuggestionClickListener(this, model, 0));
    holder.addButton.setOnClickListener(new SuggestionClickListener(this, model, 1));
  }

  @Override
  public final int getItemCount() {
    return items.size();
  }
}
