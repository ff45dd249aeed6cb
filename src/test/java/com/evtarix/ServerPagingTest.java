/*
 * Drives MainActivity against the pose server that TestSupport points it at, checking how poses
 * load page by page in the see-all sheet. setUp waits until the first 40 poses have arrived with
 * no load in flight, then opens the sheet and waits for its grid to show rows. Each test then
 * scrolls that grid to its end to ask for the next page. One test repoints the evtarix.server
 * property at a dead port, so restoreServer puts the saved address back after every test and later
 * tests keep the working server.
 */
package com.evtarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.models.Keyword;
import com.evtarix.models.PoseModel;

import detection.Recognition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ServerPagingTest {
    MainActivity activity;
    String server;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpApp();
        server = System.getProperty("evtarix.server");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.posePatternsList.size() == 40 && !activity.pageLoading);
        activity.seeAll.performClick();
        TestSupport.waitFor(() -> activity.sheet.resultRecycler.getChildCount() > 0);
    }

    @After
    public void restoreServer() {
        System.setProperty("evtarix.server", server);
    }

    void scrollGridToEnd() throws Exception {
        RecyclerView grid = activity.sheet.resultRecycler;
        // Waits until no layout is pending, so the scroll runs against rows already laid out;
        // 100000 pixels is more than the rows fill, so the grid stops at its last row.
        TestSupport.waitFor(() -> !grid.isLayoutRequested());
        grid.scrollBy(0, 100000);
    }

    @Test
    public void seeAllScrolledToEndAppendsNextPageAndShortPageStopsPaging() throws Exception {
        scrollGridToEnd();
        // The second page brings 12 poses (40 + 12 = 52), fewer than a full page of 40, which
        // marks the list complete.
        TestSupport.waitFor(() -> activity.posePatternsList.size() == 52 && !activity.pageLoading);
        assertEquals(52, activity.sheet.resultAdapter.getItemCount());
        assertTrue(activity.allPosesLoaded);
        // Another scroll to the end once everything is loaded must start no request, so
        // pageLoading stays false and currentPage stays at 2.
        scrollGridToEnd();
        assertFalse(activity.pageLoading);
        TestSupport.waitFor(() -> true);
        assertEquals(2, activity.currentPage);
    }

    @Test
    public void failedPageShowsServerErrorKeepsListAndIsAskedAgain() throws Exception {
        // Binding port 0 gets a free port, and closing it leaves a port nothing listens on, so the
        // next page request fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("evtarix.server", "http://127.0.0.1:" + closed.getLocalPort());
        scrollGridToEnd();
        assertTrue(activity.pageLoading);
        TestSupport.waitFor(() -> !activity.pageLoading);
        assertEquals(activity.getString(R.string.server_error_connection), ShadowToast.getTextOfLatestToast());
        // The failed page keeps the 40 items already shown and leaves currentPage at 1, so the
        // same page is asked for again.
        assertEquals(40, activity.sheet.resultAdapter.getItemCount());
        assertEquals(1, activity.currentPage);
        System.setProperty("evtarix.server", server);
        // Scrolling up a little and then back to the end makes a fresh end-of-grid scroll, which
        // retries the page against the restored server.
        activity.sheet.resultRecycler.scrollBy(0, -100);
        scrollGridToEnd();
        TestSupport.waitFor(() -> activity.posePatternsList.size() == 52);
    }

    @Test
    public void suggestionsPostTitlesAndListOnlyMatchingPoses() throws Exception {
        Recognition dog = new Recognition("0", "dog", 0.9f, new RectF());
        Recognition pair = new Recognition("1", "2 person", 0.9f, new RectF());
        activity.objectToAnalyse.add(dog);
        activity.objectToAnalyse.add(pair);
        activity.currentPage = 0;
        // The titles of the two recognitions, dog and 2 person, make up the query; the 18 poses
        // returned split as 12 keyworded dog and 6 keyworded 2 person, and each recognition
        // collects its own matches.
        activity.loadSuggestions();
        TestSupport.waitFor(() -> activity.posePatternsList.size() == 18 && !activity.pageLoading);
        for (PoseModel pose : activity.posePatternsList) {
            boolean match = false;
            for (Keyword k : pose.getKeywords()) match |= k.getKey().equals("dog") || k.getKey().equals("2 person");
            assertTrue(match);
        }
        assertEquals(12, dog.getMatches().size());
        assertEquals(6, pair.getMatches().size());
    }
}
