/*
 * Applies a tapped suggestion to the keyword panel reached through the adapter's listener, which
 * is cast to MainActivityListener. Type 0 replaces all selected keywords with this one and
 * refreshes the results, while any other type inserts it at the front without refreshing. Both
 * clear the input text and set fromList first, and nothing happens when the adapter has no
 * listener.
 */
package app.search;

import android.view.View;

import com.evtarix.MainActivity;
import com.evtarix.MainActivityListener;

import java.util.List;

import detection.Recognition;

public final class SuggestionClickListener implements View.OnClickListener {

  public final int type;
  public final SuggestionAdapter adapter;
  public final String item;

  /**
   * Constructor
   */
  public SuggestionClickListener(SuggestionAdapter adapter, String item, int type) {
    this.type = type;
    this.adapter = adapter;
    this.item = item;
  }

  @Override
  public final void onClick(View view) {
    // Each suggestion enters the list as a Recognition with confidence 1.0 and null for its first
    // and last arguments.
    Float confidence = 1.0F;
    switch (type) {
      // Replace the current keywords with this one
      case 0: {
        SuggestionListener listener = adapter.listener;
        if (listener != null) {
          MainActivity.SuggestionSheet panel = ((MainActivityListener) listener).activity;
          panel.exText.setText("");
          panel.fromList = true;
          List keywords = panel.selected;
          keywords.clear();
          keywords.add(new Recognition(null, item, confidence, null));
          // The whole list changed, so a full data-set notification is needed before the results
          // are refreshed.
          panel.selectedKeyAdapter.notifyDataSetChanged();
          panel.refreshResults();
        }
        break;
      }

      // Add this keyword in front of the current ones
      default: {
        SuggestionListener listener = adapter.listener;
        if (listener != null) {
          MainActivity.SuggestionSheet panel = ((MainActivityListener) listener).activity;
          panel.exText.setText("");
          panel.fromList = true;
          Recognition keyword = new Recognition(null, item, confidence, null);
          panel.selected.add(0, keyword);
          // Only one item was added at index 0, so a single-item range insert is enough.
          panel.selectedKeyAdapter.notifyItemRangeInserted(0, 1);
        }
        break;
      }
    }
  }
}
