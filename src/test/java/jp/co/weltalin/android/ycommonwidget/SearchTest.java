/*
 * Checks the search screen and the hidden search activity. It covers suggestions fetched while
 * typing, the button that copies a suggestion into the box, taps that launch a browser search and
 * record history, and the cap on stored history. Suggestions arrive off the main thread, so list
 * contents are polled with await, while history() reads the SQLite table directly in insertion
 * order.
 */
package jp.co.weltalin.android.ycommonwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.ycommonwidget.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class SearchTest extends WidgetTestBase {
    /**
     * Every search URL starts with this. The query is appended form-encoded, so a space becomes
     * '+', as in tokyo+station.
     */
    private static final String SEARCH = "http://search.weltalin.co.jp/search?fr=ycommonwidget&ei=UTF-8&p=";

    /**
     * Reads the suggestion texts from top to bottom. Only rows that are laid out as child views
     * are read.
     */
    private static List<String> rows(ListView list) {
        String[] rows = new String[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) list.getChildAt(i).findViewById(ViewIds.suggestText)).getText().toString();
        }
        return Arrays.asList(rows);
    }

    @Test
    public void suggestionsComeFromTheServiceThenFromHistoryAndATapSearches() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent()
                .putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_TASK_TO_BACK_WHEN_ONPAUSE", true)).setup().get();
        EditText query = (EditText) search.findViewById(ViewIds.queryEdit);
        ListView list = (ListView) search.findViewById(ViewIds.suggestList);
        // Typing "tok" gives five suggestions from the service. Filling from the first one puts
        // "tokyo " in the box, with a trailing space, and the next list no longer contains "tokyo"
        // itself.
        query.setText("tok");
        await(() -> rows(list).equals(Arrays.asList("tokyo", "tokyo weather", "tokyo station", "tokyo tower", "tokyo skytree")));
        list.getChildAt(0).findViewById(ViewIds.suggestFillButton).performClick();
        assertEquals("tokyo ", query.getText().toString());
        await(() -> rows(list).equals(Arrays.asList("tokyo weather", "tokyo station", "tokyo tower", "tokyo skytree")));

        // Tapping the second row searches for "tokyo station". The URL gets tokyo+station, and
        // that query becomes the only history row.
        list.getChildAt(1).performClick();
        assertEquals(SEARCH + "tokyo+station", shadowOf(search).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("tokyo station"), history());

        // With the box empty, the list falls back to history, which now holds just that one query.
        query.setText("");
        await(() -> rows(list).equals(Arrays.asList("tokyo station")));
        search.finish();
    }

    @Test
    public void invisibleSearchOpensTheBrowserStoresTheQueryAndFinishes() {
        Activity invisible = Robolectric.buildActivity(YCommonWidgetSearchInvisibleActivity.class, new Intent()
                .putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_SEARCH_QUERY", " kyoto temples ")).setup().get();
        Intent browser = shadowOf(invisible).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(SEARCH + "kyoto+temples", browser.getDataString());
        assertEquals(Arrays.asList("kyoto temples"), history());
        assertTrue(invisible.isFinishing());
    }

    @Test
    public void historyKeepsTheNewestHundredAndListsTen() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The 101 searches from q0 to q100 go one past the cap of 100, so the oldest, q0, is
        // dropped.
        for (int i = 0; i <= 100; i++) {
            search.performSearch("q" + i);
        }
        // The short pause gives the repeated q50 a later time than its first search. The size
        // stays 100, and q1 is still kept, so the repeat added no row.
        Thread.sleep(5);
        search.performSearch("q50");
        List<String> rows = history();
        assertEquals(100, rows.size());
        assertTrue(!rows.contains("q0") && rows.contains("q1") && rows.contains("q100"));
        ListView list = (ListView) search.findViewById(ViewIds.suggestList);
        // The list shows only ten history entries, and the repeated q50 comes first, so the list
        // is ordered by most recent use.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 && "q50".equals(list.getAdapter().getItem(0)));
    }
}
