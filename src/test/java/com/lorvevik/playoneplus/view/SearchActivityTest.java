/*
 * Drives SearchActivity under Robolectric at a 960×540 landscape size and enters every query by
 * clicking keys of its on-screen keyboard grid, never by setting the input's text. Results are
 * read back from the leanback rows of the SearchFragment tagged "modern_search_results". The
 * helpers keep no state between calls: type hands each character to press, rows flattens the row
 * adapter into a header-to-titles map, and clickFirstCard waits until the first card is bound
 * before clicking it. Each test then checks either that map or the Intent the activity starts,
 * waiting for answers from StandInRule's server.
 */
package com.lorvevik.playoneplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import com.lorvevik.playoneplus.DetailsActivity;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.TestViews;
import com.lorvevik.playoneplus.model.PlaybackModel;
import com.lorvevik.playoneplus.model.SearchContent;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.fragments.SearchFragment;
import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewActivity;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Search against the stand-in: the on-screen keyboard, results, filters and the fallback term. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SearchActivityTest {

    /**
     * Provides the server the screens query and the await helpers that poll for their asynchronous
     * results.
     */
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * setup() takes the activity through create, start and resume with no Intent extras, unlike
     * the first test, which builds it from the Intent the home shell started.
     */
    private static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Presses the keys of the on-screen keyboard that spell the text. */
    private static void type(SearchActivity activity, String text) {
        // split("") gives one-character strings, e.g. "FAR" becomes "F", "A", "R", so each
        // character must match a key label exactly; the "⌫" and "!" characters in the tests are
        // keys of their own.
        for (String key : text.split("")) press(activity, key);
    }

    /**
     * Scans the grid's children in order and clicks the first whose text equals the label; every
     * child is cast to TextView, so a child of another type would throw ClassCastException.
     */
    private static void press(SearchActivity activity, String label) {
        GridLayout grid = activity.findViewById(R.id.compact_keyboard_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView key = (TextView) grid.getChildAt(i);
            if (key.getText().toString().equals(label)) {
                key.performClick();
                return;
            }
        }
        // Fails the test at once rather than silently dropping a letter and searching for a
        // different term.
        throw new AssertionError("sem tecla " + label);
    }

    /**
     * Returns null while no fragment with that tag has been added, and rows depends on it being
     * present.
     */
    private static SearchFragment results(SearchActivity activity) {
        return (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("modern_search_results");
    }

    /** The rows shown: each header with the titles of its cards. */
    private static Map<String, List<String>> rows(SearchActivity activity) {
        // LinkedHashMap keeps the rows in adapter order, which the keySet assertions such as
        // exactly ["Canais"] rely on; a header that repeats would overwrite the earlier row's
        // titles.
        Map<String, List<String>> rows = new LinkedHashMap<>();
        ObjectAdapter adapter = results(activity).getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            // Every adapter item is cast to ListRow and every card to SearchContent, so any other
            // kind of row or card makes the helper throw.
            ListRow row = (ListRow) adapter.get(i);
            List<String> titles = new ArrayList<>();
            for (int j = 0; j < row.getAdapter().size(); j++) titles.add(((SearchContent) row.getAdapter().get(j)).getTitle());
            rows.put(row.getHeaderItem().getName(), titles);
        }
        return rows;
    }

    /** Clicks the first card of the first row. */
    private static void clickFirstCard(SearchActivity activity) throws InterruptedException {
        // Waits twice: first for the first row's view holder, then for the first card inside that
        // row's horizontal grid, because neither exists until layout has bound it.
        SearchFragment fragment = results(activity);
        StandInRule.await(() -> fragment.getRowViewHolder(0) != null);
        ListRowPresenter.ViewHolder row = (ListRowPresenter.ViewHolder) fragment.getRowViewHolder(0);
        StandInRule.await(() -> row.getGridView().findViewHolderForAdapterPosition(0) != null);
        ((ItemBridgeAdapter.ViewHolder) row.getGridView().findViewHolderForAdapterPosition(0)).getViewHolder().view.performClick();
    }

    /**
     * chip is a view id such as R.id.filter_movies, not a label.
     */
    private static void click(SearchActivity activity, int chip) {
        activity.findViewById(chip).performClick();
    }

    /**
     * Starts from the home shell so that the test also covers how search is reached: the "Buscar"
     * Intent is reused to build SearchActivity, and the shell is paused and stopped first, as
     * happens when one activity starts another.
     */
    @Test
    public void typingATitleListsItAndItsCardOpensItsDetails() throws Exception {
        ActivityController<HomeNewActivity> shell = Robolectric.buildActivity(HomeNewActivity.class).setup();
        TestViews.withText(shell.get().getWindow().getDecorView(), "Buscar").performClick();
        Intent search = shadowOf(shell.get()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        shell.pause().stop();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        activity.findViewById(R.id.search_input).performClick();
        type(activity, "FAR");
        View suggestions = activity.findViewById(R.id.search_suggestions);
        // Three letters are enough for the title to show among the suggestions.
        StandInRule.awaitWithClock(() -> TestViews.withText(suggestions, "O Último Farol") != null);

        // "FAR" plus "OL" makes "FAROL", and OK submits it; the only match is a single movie in
        // the "Filmes" row.
        type(activity, "OL");
        press(activity, "OK");
        StandInRule.await(() -> rows(activity).containsKey("Filmes"));
        assertEquals(List.of("O Último Farol"), rows(activity).get("Filmes"));

        clickFirstCard(activity);
        // The card passes the id "201" and the type "movie" as string extras, the same pair
        // VideoDetailsActivityTest.open gives DetailsActivity.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("201", details.getStringExtra("id"));
        assertEquals("movie", details.getStringExtra("type"));

        // the search is kept among the recent ones, shown while fewer than two letters are typed
        activity.findViewById(R.id.search_input).performClick();
        // Four backspaces leave one letter of "FAROL", fewer than two, so the suggestions list
        // shows the saved term "FAROL" instead.
        type(activity, "⌫⌫⌫⌫");
        StandInRule.awaitWithClock(() -> TestViews.withText(suggestions, "FAROL") != null);
    }

    /**
     * With no typed query, the "all" chip shows both movies and channels; the live chip keeps only
     * channels and leaves out "Canal Noturno"; the kids chip brings movies back without channels
     * and without "O Último Farol".
     */
    @Test
    public void typeChipsAndKidsModeNarrowTheResultsAndAChannelPlays() throws Exception {
        SearchActivity activity = open();
        click(activity, R.id.filter_all);
        StandInRule.await(() -> rows(activity).containsKey("Canais"));
        assertTrue(rows(activity).get("Filmes").contains("O Último Farol"));

        click(activity, R.id.filter_live);
        // Waiting only for "Canais" would pass at once, because that row was already there under
        // the "all" filter, so the condition also needs "Filmes" to be gone.
        StandInRule.await(() -> !rows(activity).containsKey("Filmes") && rows(activity).containsKey("Canais"));
        assertEquals(List.of("Canais"), new ArrayList<>(rows(activity).keySet()));
        assertTrue(rows(activity).get("Canais").contains("Canal Um"));
        assertFalse("canal adulto", rows(activity).get("Canais").contains("Canal Noturno"));
        clickFirstCard(activity);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The channel reaches the player as a serialized PlaybackModel under this full key, with
        // its category set to "tv".
        PlaybackModel channel = (PlaybackModel) player.getSerializableExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE");
        assertEquals("tv", channel.getCategory());
        assertEquals("Canal Um", channel.getTitle());

        click(activity, R.id.filter_kids);
        // "Canais" was present under the live filter, so the wait is on "Filmes" coming back and
        // the channel row's absence is asserted only afterwards.
        StandInRule.await(() -> rows(activity).containsKey("Filmes"));
        assertFalse(rows(activity).containsKey("Canais"));
        assertTrue(rows(activity).get("Filmes").contains("Manhã de Domingo"));
        assertFalse(rows(activity).get("Filmes").contains("O Último Farol"));
    }

    /**
     * The two chips start two requests in a row, and the main looper is not run while OkHttp's
     * Dispatcher has any call running or queued, so both answers are waiting together. A single
     * idle() then handles both in one pass, and only the series row may be left. If the 10 s
     * deadline passes, the loop simply stops. The cast of callFactory to OkHttpClient assumes that
     * RetrofitClient builds Retrofit on OkHttp.
     */
    @Test
    public void anAnswerToAnEarlierSearchIsDropped() throws Exception {
        SearchActivity activity = open();
        Dispatcher http = ((OkHttpClient) RetrofitClient.getRetrofitInstance().callFactory()).dispatcher();
        click(activity, R.id.filter_movies);
        click(activity, R.id.filter_series);
        // both answers wait on the main thread before either is handled
        long deadline = System.currentTimeMillis() + 10_000;
        while (http.runningCallsCount() + http.queuedCallsCount() > 0 && System.currentTimeMillis() < deadline) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();

        // A "Filmes" row left over from the earlier movie answer would make this list differ.
        assertEquals(List.of("Séries"), new ArrayList<>(rows(activity).keySet()));
    }

    /**
     * "FAROL!" includes the "!" key, yet the expected result is the same single movie that "FAROL"
     * finds, so the punctuation must not stop the match.
     */
    @Test
    public void aQueryWithNoResultsIsRetriedWithItsPlainTerm() throws Exception {
        SearchActivity activity = open();
        activity.findViewById(R.id.search_input).performClick();
        type(activity, "FAROL!");
        press(activity, "OK");
        StandInRule.await(() -> rows(activity).containsKey("Filmes"));
        assertEquals(List.of("O Último Farol"), rows(activity).get("Filmes"));
    }
}
