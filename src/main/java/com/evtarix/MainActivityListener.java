/*
 * Implements SuggestionListener and holds the suggestion sheet it was built for, declaring no
 * methods of its own.
 */
package com.evtarix;

import app.search.SuggestionListener;

public final class MainActivityListener implements SuggestionListener {
    public final MainActivity.SuggestionSheet activity;

    public MainActivityListener(MainActivity.SuggestionSheet suggestionSheet) {
        this.activity = suggestionSheet;
    }
}
