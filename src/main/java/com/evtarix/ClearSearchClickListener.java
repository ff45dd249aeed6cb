package com.evtarix;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Handles the clear control on the suggestion sheet's search row. It only reads and changes fields
 * of the sheet it was given.
 */
public final class ClearSearchClickListener implements View.OnClickListener {
    public final MainActivity.SuggestionSheet activity;

    public ClearSearchClickListener(MainActivity.SuggestionSheet suggestionSheet) {
        this.activity = suggestionSheet;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.SuggestionSheet suggestionSheet = this.activity;
        // A non-empty query is only cleared; an empty one closes the search and restores the grid.
        if (suggestionSheet.searchInput.getText().toString().length() > 0) {
            suggestionSheet.searchInput.setText("");
            return;
        }
        // From here on, the sheet leaves search mode: the title and search button come back and
        // the input row is hidden.
        suggestionSheet.titleText.setVisibility(View.VISIBLE);
        suggestionSheet.searchButton.setVisibility(View.VISIBLE);
        // The watcher is detached so that later edits no longer reach it. Whatever reopens search
        // has to add it again.
        suggestionSheet.searchInput.removeTextChangedListener(suggestionSheet.textWatcher);
        suggestionSheet.searchLayout.setVisibility(View.GONE);
        RecyclerView resultRecycler = suggestionSheet.resultRecycler;
        suggestionSheet.getActivity();
        // A new layout manager is set every time search closes, so the results go back to a grid.
        resultRecycler.setLayoutManager(new GridLayoutManager());
        int recyclerSpace = suggestionSheet.getResources().getDimensionPixelSize(R.dimen.recycler_space);
        suggestionSheet.resultRecycler.g(new SpaceItemDecoration(recyclerSpace));
        suggestionSheet.resultRecycler.setAdapter(suggestionSheet.resultAdapter);
    }
}
