/*
 * Holds one final reference to the sheet, fixed at construction, and adds no behavior to the
 * ItemListener marker.
 */
package com.evtarix;

import app.search.ItemListener;

/**
 * Item listener of the see-all sheet's pose grid. It only carries the sheet, which the grid's
 * click handlers reach through it.
 */
public final class SheetItemListener implements ItemListener {
    public final MainActivity.SuggestionSheet sheet;

    public SheetItemListener(MainActivity.SuggestionSheet sheet) {
        this.sheet = sheet;
    }
}
