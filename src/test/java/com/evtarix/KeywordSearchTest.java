/*
 * Robolectric tests of MainActivity's keyword search sheet. Each test starts the activity against
 * the server that the evtarix.server property names, and waits until 40 poses have loaded. It then
 * drives the sheet through its fields: clicks open it, text typed into exText filters the keyword
 * list, and row buttons change objectToAnalyse and the searched poses. Keyword and pose loading
 * finish asynchronously, so the helpers poll with TestSupport.waitFor.
 */
package com.evtarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evtarix.models.Keyword;
import com.evtarix.models.PoseModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import detection.Recognition;
import holders.KeywordViewHolder;

@RunWith(RobolectricTestRunner.class)
public class KeywordSearchTest {
    MainActivity activity;
    MainActivity.SuggestionSheet sheet;
    String server;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpApp();
        // Saved so tearDown can restore it after the offline tests point requests at their own
        // server.
        server = System.getProperty("evtarix.server");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for all 40 poses keeps later assertions from racing the activity's first load.
        TestSupport.waitFor(() -> activity.posePatternsList.size() == 40);
    }

    @After
    public void tearDown() {
        System.setProperty("evtarix.server", server);
    }

    /**
     * Opens the sheet from seeAll, switches it to keyword search and waits for the 15 keywords the
     * server returns.
     */
    void openSearch() throws Exception {
        activity.seeAll.performClick();
        sheet = activity.sheet;
        sheet.search.performClick();
        TestSupport.waitFor(() -> sheet.keywords.size() == 15);
    }

    /**
     * Types into the search field and returns the first result row once the list has laid it out.
     * An empty string shows the first unfiltered keyword.
     */
    KeywordViewHolder row(String typed) throws Exception {
        sheet.exText.setText(typed);
        TestSupport.waitFor(() -> sheet.resultRecycler.findViewHolderForAdapterPosition(0) != null);
        return (KeywordViewHolder) sheet.resultRecycler.findViewHolderForAdapterPosition(0);
    }

    /**
     * True only when the pose list is not empty and every pose carries at least one of the keys.
     * An empty list fails, so a search still loading is not taken for success.
     */
    boolean allTagged(String... keys) {
        for (PoseModel pose : activity.posePatternsList) {
            boolean hit = false;
            for (Keyword k : pose.getKeywords()) hit |= Arrays.asList(keys).contains(k.getKey());
            if (!hit) return false;
        }
        return !activity.posePatternsList.isEmpty();
    }

    /**
     * Titles in list order, so tests check both content and position.
     */
    List<String> titles() {
        List<String> out = new ArrayList<>();
        for (Recognition r : activity.objectToAnalyse) out.add(r.title);
        return out;
    }

    @Test
    public void searchIconShowsServerKeywords() throws Exception {
        openSearch();
        // With nothing typed, the shown list equals the cache.
        assertEquals(sheet.cache, sheet.keywords);
        assertEquals("car", sheet.keywords.get(0));
        assertEquals(View.GONE, sheet.title.getVisibility());
        assertEquals(View.VISIBLE, sheet.exLayer.getVisibility());
        assertSame(sheet.keyWordsAdapter, sheet.resultRecycler.getAdapter());
        assertTrue(sheet.resultRecycler.getLayoutManager() instanceof LinearLayoutManager);
        // Empty text keeps the order, so row 0 shows keywords.get(0).
        assertEquals("car", row("").keywordText.getText().toString());
    }

    /**
     * Shared body of the two offline tests. A local HttpServer answers every path with a reply the
     * keyword loader cannot use. With reachable false it is stopped at once, so the port refuses
     * connections. Either way the sheet should fall back to the OfflineKeywords table and show the
     * given toast.
     */
    void offline(boolean reachable, int toast) throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            // A content length of 2 matches the two bytes written next.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        bad.start();
        System.setProperty("evtarix.server", "http://127.0.0.1:" + bad.getAddress().getPort());
        if (!reachable) bad.stop(0);
        // Reads the expected keywords from the table itself, so the test does not hard-code its
        // rows.
        List<String> table = new ArrayList<>();
        activity.poseStorage.open();
        try (Cursor c = activity.poseStorage.database.query("OfflineKeywords", null, null, null, null, null, null)) {
            while (c.moveToNext()) table.add(c.getString(c.getColumnIndexOrThrow("title")));
        }
        activity.poseStorage.close();
        activity.addAnalyze.performClick();
        sheet = activity.sheet;
        row("ca"); // typed before the table's keywords arrive: they come filtered
        // Waits until the cache holds the whole table and the loading indicator is hidden.
        TestSupport.waitFor(() -> sheet.cache.equals(table) && sheet.load.getVisibility() == View.GONE);
        // Stopped before the assertions, so a failing check does not leave it listening.
        bad.stop(0);
        // Mirrors the sheet's filter: only keywords containing the typed text stay, in table
        // order.
        table.removeIf(k -> !k.contains("ca"));
        assertEquals(table, sheet.keywords);
        assertEquals(View.VISIBLE, sheet.exLayer.getVisibility());
        // The toast shows which path ran. An unusable reply and a refused connection give
        // different messages.
        assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableKeywordsLoadOfflineTable() throws Exception {
        offline(true, R.string.loading_offline_data);
    }

    @Test
    public void unreachableServerLoadsOfflineTable() throws Exception {
        offline(false, R.string.server_error_connection);
    }

    @Test
    public void typingFiltersAndHighlights() throws Exception {
        activity.seeAll.performClick();
        sheet = activity.sheet;
        sheet.search.performClick();
        KeywordViewHolder first = row("le"); // typed before the server's keywords arrive
        // The filter matches a substring anywhere, not a prefix: le matches bicycle and bottle.
        assertEquals(Arrays.asList("bicycle", "bottle"), sheet.keywords);
        Spanned text = (Spanned) first.keywordText.getText();
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // In bicycle, le starts at index 5 and ends before 7, so only the typed part is colored.
        assertEquals(5, text.getSpanStart(span));
        assertEquals(7, text.getSpanEnd(span));
        assertEquals(activity.getColor(R.color.purple), span.getForegroundColor());
        // reopened straight in keyword mode, the list follows the text the field keeps
        sheet.dismiss();
        // isAdded turns false only once the dismissal has gone through, hence the wait.
        TestSupport.waitFor(() -> !sheet.isAdded());
        activity.addAnalyze.performClick();
        TestSupport.waitFor(() -> sheet.resultRecycler.findViewHolderForAdapterPosition(0) != null);
        assertEquals("le", sheet.exText.getText().toString());
        assertEquals(Arrays.asList("bicycle", "bottle"), sheet.keywords);
    }

    @Test
    public void replaceMakesKeywordTheOnlyOneAndSearchesIt() throws Exception {
        // A hand-picked keyword with no location, present so the test can show that replace drops
        // it.
        activity.objectToAnalyse.add(new Recognition(null, "car", 0.5F, null));
        openSearch();
        // og narrows the list so dog is its first row.
        row("og").replaceButton.performClick();
        // Replace clears the typed text, restores all 15 keywords and leaves dog as the only
        // keyword, at confidence 1.0.
        assertEquals("", sheet.exText.getText().toString());
        assertEquals(15, sheet.keywords.size());
        assertEquals(Arrays.asList("dog"), titles());
        assertEquals(1.0F, activity.objectToAnalyse.get(0).confidence, 0);
        // The pose search runs asynchronously, and afterwards every loaded pose must carry dog.
        TestSupport.waitFor(() -> allTagged("dog"));
        assertEquals(1, sheet.selectedKeyAdapter.getItemCount());
    }

    @Test
    public void addPutsKeywordFirstAndDismissSearchesAll() throws Exception {
        openSearch();
        // cat is added before car. The titles check shows each addition goes to the front.
        row("cat").addButton.performClick();
        row("car").addButton.performClick();
        assertEquals(Arrays.asList("car", "cat"), titles());
        assertEquals(2, sheet.selectedKeyAdapter.getItemCount());
        sheet.dismiss();
        // Dismissing searches all chosen keywords, and the activity ends on page 1.
        TestSupport.waitFor(() -> allTagged("car", "cat") && activity.currentPage == 1);
    }

    @Test
    public void closeClearsTextThenLeavesSearch() throws Exception {
        openSearch();
        row("ca");
        assertEquals(2, sheet.keywords.size());
        // The first press only clears the text and stays in search mode. The second press leaves
        // search mode and restores the result grid.
        sheet.del.performClick();
        assertEquals("", sheet.exText.getText().toString());
        assertEquals(View.VISIBLE, sheet.exLayer.getVisibility());
        assertEquals(15, sheet.keywords.size());
        sheet.del.performClick();
        assertEquals(View.GONE, sheet.exLayer.getVisibility());
        assertEquals(View.VISIBLE, sheet.title.getVisibility());
        assertEquals(View.VISIBLE, sheet.search.getVisibility());
        assertSame(sheet.resultAdapter, sheet.resultRecycler.getAdapter());
        assertTrue(sheet.resultRecycler.getLayoutManager() instanceof GridLayoutManager);
        // Only one decoration: coming back to the grid must not stack another.
        assertEquals(1, sheet.resultRecycler.getItemDecorationCount());
        // Outside search mode, typing no longer filters, so the list stays at 15.
        sheet.exText.setText("ca");
        assertEquals(15, sheet.keywords.size());
    }
}
