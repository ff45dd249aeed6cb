/*
 * Receives the result of the online keyword request for the suggestion sheet. onStart shows the
 * loading indicator and onFinish hides it. On success, onFinish parses the body as a JSON list of
 * keywords, copies each key into the sheet's cache and refilters through the search watcher. A
 * failed response, or a body that fails to parse, shows a short message and falls back to the
 * offline keyword task.
 */
package com.evtarix;

import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtarix.models.Keyword;

import java.lang.reflect.Type;
import java.util.List;

import util.ToastHelper;

public final class KeywordsLoadCallback implements http.AsyncEvents {
    public final MainActivity.SuggestionSheet activity;

    public KeywordsLoadCallback(MainActivity.SuggestionSheet activity) {
        this.activity = activity;
    }

    @Override
    public final void onFinish(http.Response response) {
        activity.load.setVisibility(View.GONE);
        if (response.success) {
            try {
                Gson gson = new Gson();
                // The subclass keeps the List<Keyword> type argument, which a plain List.class
                // would lose.
                Type type = new KeywordListTypeToken().getType();
                // A malformed body throws here, and an empty or null body gives null, which fails
                // in the loop below; both cases land in the offline fallback.
                List<Keyword> keywords = gson.fromJson(response.body, type);
                // Both lists are cleared and the cache refilled; the shown list then keeps, in the
                // cache's order, what the search text matches, as typing does.
                activity.keywords.clear();
                activity.cache.clear();
                for (Keyword keyword : keywords) {
                    activity.cache.add(keyword.getKey());
                }
                // Only the keys are kept, so the parsed list is emptied once they are copied.
                keywords.clear();
                activity.searchWatcher.afterTextChanged(activity.exText.getText());
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.show(activity.getActivity(),
                        activity.getString(R.string.loading_offline_data),
                        Toast.LENGTH_SHORT);
                MainActivity.SuggestionSheet.startListTask(activity);
            }
        } else {
            ToastHelper.show(activity.getActivity(),
                    activity.getString(R.string.server_error_connection),
                    Toast.LENGTH_SHORT);
            MainActivity.SuggestionSheet.startListTask(activity);
        }
    }

    @Override
    public final void onStart() {
        activity.load.setVisibility(View.VISIBLE);
    }
}
