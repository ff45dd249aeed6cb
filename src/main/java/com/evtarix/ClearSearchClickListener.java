/*
 * Handles taps on the search sheet's clear control. A tap while the search field holds text only
 * empties the field. A tap on an empty field leaves search mode: it shows the title and search
 * button again, detaches the search watcher so later edits stop filtering, hides the search layer,
 * and puts the results list back into a three-column grid with its spacing and the main result
 * adapter.
 */
package com.evtarix;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ClearSearchClickListener implements View.OnClickListener {
    public final MainActivity.SuggestionSheet activity;

    public ClearSearchClickListener(MainActivity.SuggestionSheet suggestionSheet) {
        this.activity = suggestionSheet;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.SuggestionSheet suggestionSheet = this.activity;
        // A non-empty query is only cleared; an empty one closes the search and restores the grid.
        if (suggestionSheet.exText.getText().toString().length() > 0) {
            suggestionSheet.exText.setText("");
            return;
        }
        suggestionSheet.title.setVisibility(View.VISIBLE);
        suggestionSheet.search.setVisibility(View.VISIBLE);
        suggestionSheet.exText.removeTextChangedListener(suggestionSheet.searchWatcher);
        suggestionSheet.exLayer.setVisibility(View.GONE);
        RecyclerView resultRecycler = suggestionSheet.resultRecycler;
        suggestionSheet.getActivity();
        resultRecycler.setLayoutManager(new GridLayoutManager(suggestionSheet.getActivity(), 3));
        // getDimensionPixelSize converts the dimension resource to whole pixels for the current
        // screen density.
        int recyclerSpace = suggestionSheet.getResources().getDimensionPixelSize(R.dimen.recycler_space);
        // The earlier spacing is removed first, so reopening and closing search does not stack it.
        while (resultRecycler.getItemDecorationCount() > 0) resultRecycler.removeItemDecorationAt(0);
        suggestionSheet.resultRecycler.addItemDecoration(new SpaceItemDecoration(recyclerSpace));
        suggestionSheet.resultRecycler.setAdapter(suggestionSheet.resultAdapter);
    }
}
