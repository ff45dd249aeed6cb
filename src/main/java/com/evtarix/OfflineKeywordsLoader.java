/*
 * Loads keywords from the local database for the suggestion sheet. onPreExecute shows the loading
 * indicator. doInBackground reads every row of the OfflineKeywords table into Keyword objects away
 * from the UI thread. onPostExecute then hides the indicator, refills the sheet's key cache and
 * refilters through the search watcher. A database error in the background step is only printed,
 * and the step returns whatever rows it had read, possibly none.
 */
package com.evtarix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.evtarix.models.Keyword;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;
import util.ToastHelper;

public final class OfflineKeywordsLoader extends AsyncTask<Void, Void, List<Keyword>> {
    public final MainActivity.SuggestionSheet activity;

    public OfflineKeywordsLoader(MainActivity.SuggestionSheet activity) {
        this.activity = activity;
    }

    @Override
    public List<Keyword> doInBackground(Void[] voids) {
        // The database helper comes from the hosting MainActivity, and this line runs outside the
        // try below.
        DatabaseHelper poseStorage = ((MainActivity) activity.getActivity()).poseStorage;
        List<Keyword> keywords = new ArrayList<>();
        try {
            poseStorage.open();
            Cursor cursor = ((SQLiteDatabase) poseStorage.database).query("OfflineKeywords", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // The title column must exist, since getColumnIndexOrThrow throws otherwise; each
                // row becomes one keyword holding its title and id.
                keywords.add(new Keyword(cursor.getString(cursor.getColumnIndexOrThrow("title")),
                        cursor.getInt(cursor.getColumnIndex("id"))));
            }
            cursor.close();
            poseStorage.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keywords;
    }

    @Override
    public void onPostExecute(List<Keyword> keywords) {
        super.onPostExecute(keywords);
        activity.load.setVisibility(View.GONE);
        // Errors while refilling the cache are shown to the user as a long message, unlike
        // background errors, which are only printed.
        try {
            activity.keywords.clear();
            activity.cache.clear();
            for (Keyword keyword : keywords) {
                activity.cache.add(keyword.getKey());
            }
            // The shown list then keeps what the search text matches, as typing does.
            activity.searchWatcher.afterTextChanged(activity.exText.getText());
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(activity.getActivity(),
                    activity.getString(R.string.unknown_error),
                    Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        activity.load.setVisibility(View.VISIBLE);
    }
}
