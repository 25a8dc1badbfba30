/*
 * Opens HomeNewActivity on a chosen page through the "playone_start_page" extra and checks the
 * catalogue pages 2 to 8. Each card must start the right screen: an item screen for a country,
 * saga, provider or genre, with "id" and "title" extras, or DetailsActivity with "id", "type" and
 * a "posterImage" extra. openPage first asserts that the page shows the fragment PAGES gives for
 * it. The grid tests take the first VerticalGridView in the window, move its selection to the end
 * of page 1 so the next page is requested, and count the adapter's items. Minha Lista is filled
 * through direct HTTP calls to StandInRule's server before the screen opens.
 */
package com.lorvevik.playoneplus.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.VerticalGridView;

import com.lorvevik.playoneplus.DetailsActivity;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.TestViews;
import com.lorvevik.playoneplus.view.ItemCountryActivity;
import com.lorvevik.playoneplus.view.ItemGenreActivity;
import com.lorvevik.playoneplus.view.ItemProviderActivity;
import com.lorvevik.playoneplus.view.ItemSagaActivity;
import com.lorvevik.playoneplus.view.fragments.testFolder.CustomPageHostFragment;
import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Each catalogue page of the home shell (pages 2 to 8) shows its grid from the stand-in; a click opens its
 * item screen with that id's titles, whose cards open DetailsActivity. Then the rules they rest
 * on: filters kept across pages and the countries' labels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class CatalogueGridsTest {

    /**
     * Indexed by page minus 2: page 2 is MoviesFragment and page 8 is FavouriteFragment, so the
     * seven entries cover exactly pages 2 to 8.
     */
    private static final Class<?>[] PAGES = {MoviesFragment.class, TvSeriesFragment.class, StreamFragment.class,
            GenreFragment.class, SagaFragment.class, CountryFragment.class, FavouriteFragment.class};

    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Page 7 lists countries; the "Japão" card must start ItemCountryActivity with id "5".
     */
    @Test
    public void aCountryOpensItsTitlesAndATitleItsDetails() throws Exception {
        Activity home = openPage(7);
        Intent item = clickCard(home, "Japão");
        assertItemScreen(item, ItemCountryActivity.class, "5", "Japão");
        // The item screen is built from the Intent the home card started, so it gets the same id
        // and title; "Mar de Papel" showing proves its list loaded.
        Intent details = clickCard(openItemScreen(ItemCountryActivity.class, item, "Mar de Papel"), "Turma do Bairro");
        assertDetails(details, "404", "tvseries");
    }

    @Test
    public void aSagaOpensItsTitlesAndATitleItsDetails() throws Exception {
        // Page 6 is the saga page, whose "Saga Estelar" card carries id "1".
        Activity home = openPage(6);
        Intent item = clickCard(home, "Saga Estelar");
        assertItemScreen(item, ItemSagaActivity.class, "1", "Saga Estelar");
        Intent details = clickCard(openItemScreen(ItemSagaActivity.class, item, "Estrela Distante III"), "Estrela Distante II");
        assertDetails(details, "102", "movie");
    }

    @Test
    public void aStreamingProviderOpensItsTitlesAndATitleItsDetails() throws Exception {
        // Page 4 lists streaming providers; "TelaPlay" carries id "3".
        Activity home = openPage(4);
        Intent item = clickCard(home, "TelaPlay");
        assertItemScreen(item, ItemProviderActivity.class, "3", "TelaPlay");
        Intent details = clickCard(openItemScreen(ItemProviderActivity.class, item, "Fronteira"), "Terra Viva");
        assertDetails(details, "114", "movie");
    }

    @Test
    public void aGenreOpensItsTitlesAndATitleItsDetails() throws Exception {
        // Page 5 lists genres; "Animação" carries id "9" and opens on its titles.
        Activity home = openPage(5);
        Intent item = clickCard(home, "Animação");
        assertItemScreen(item, ItemGenreActivity.class, "9", "Animação");
        Intent details = clickCard(openItemScreen(ItemGenreActivity.class, item, "Turma do Bairro"), "Pequenos Heróis");
        assertDetails(details, "112", "movie");
    }

    @Test
    public void minhaListaPagesOnAsTheSelectionNearsItsEnd() throws Exception {
        // Added oldest first: the list shows the newest first, so "A Subida" (the first added) is
        // the one title of page 2.
        for (int id = 104; id <= 116; id++) addFavorite("101", String.valueOf(id));
        // Ids 104 to 116 make 13 favourites, stored for user 101 before the home shell opens and
        // reads the login preference. Page 1 shows 12 of them. Selecting index 11, the last of
        // page 1, requests page 2, which brings the 13th. Selecting index 12 puts that card in the
        // grid for clickCard to find.
        signIn("101");
        Activity home = openPage(8);
        VerticalGridView grid = grid(home);
        StandInRule.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 12);
        grid.setSelectedPosition(11);
        StandInRule.await(() -> grid.getAdapter().getItemCount() == 13);
        grid.setSelectedPosition(12);
        assertDetails(clickCard(home, "A Subida"), "104", "movie");
    }

    @Test
    public void moviesNarrowToTheRatingChosenInTheFilterBar() throws Exception {
        // Clicking "Nota" opens the filter dialog, and "9.0 ou mais" leaves one movie, "Terra
        // Viva".
        Activity home = openPage(2);
        VerticalGridView grid = grid(home);
        StandInRule.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 12);

        TestViews.withText(home.getWindow().getDecorView(), "Nota").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestViews.withText(dialog.getWindow().getDecorView(), "9.0 ou mais").performClick();
        StandInRule.await(() -> grid.getAdapter().getItemCount() == 1);
        assertDetails(clickCard(home, "Terra Viva"), "114", "movie");
    }

    @Test
    public void seriesShowSeriesThatOpenAsSeries() throws Exception {
        // Page 3 lists series, and its cards must pass the type "tvseries".
        Activity home = openPage(3);
        assertDetails(clickCard(home, "Cidade Partida"), "401", "tvseries");
    }

    /** A filter holds for every page: the next page is asked of search with the same filters. */
    @Test
    public void aFilteredListPagesOnWithItsFilters() throws Exception {
        Activity home = openPage(2);
        VerticalGridView grid = grid(home);
        StandInRule.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 12);

        TestViews.withText(home.getWindow().getDecorView(), "Idade").performClick();
        TestViews.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Até 12 anos").performClick();
        // 14 movies are for 12 years or less: 12 on page 1, and page 2 (asked for as the selection
        // nears the end of page 1) brings 2, where the unfiltered page 2 would bring 10.
        StandInRule.await(() -> grid.getAdapter().getItemCount() == 14);
        // Reaching 14 once is not enough: settle lets any late page arrive, and a next page
        // requested without the age filter would push the count past 14.
        settle();
        assertEquals(14, grid.getAdapter().getItemCount());
        assertNull(TestViews.withText(home.getWindow().getDecorView(), "Casa Sombria"));
    }

    /** A country code becomes its Portuguese name; an unknown code its description. */
    @Test
    public void countryLabelsOfCodesAreNamesInPortuguese() throws Exception {
        // Each card is found by its Portuguese name, so a card that still showed a code would time
        // out in clickCard; the title extra must carry that same name.
        Activity home = openPage(7);
        assertEquals("Reino Unido", clickCard(home, "Reino Unido").getStringExtra("title"));
        assertEquals("Índia", clickCard(home, "Índia").getStringExtra("title"));
        assertEquals("Coreia do Sul", clickCard(home, "Coreia do Sul").getStringExtra("title"));
    }

    /** Lets the requests that a selection started come back and be shown. */
    private static void settle() throws InterruptedException {
        // Ten rounds of running the main looper and then sleeping 50 ms, about half a second in
        // all, let answers from background threads post back and be handled. Unlike await, there
        // is no condition to wait for.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Adds the title to the account's Minha Lista on the stand-in, as the details screen does. */
    private void addFavorite(String userId, String videosId) throws Exception {
        // The query goes straight to the server's add_favorite endpoint with type=movie; a reply
        // that lacks "success" fails the test before any screen opens.
        URL url = new URL(standIn.server().baseUrl() + "add_favorite?user_id=" + userId + "&videos_id=" + videosId + "&type=movie");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("success"));
        connection.disconnect();
    }

    /**
     * The same "login_status" entry that VideoDetailsActivityTest.signIn writes; commit() makes it
     * visible to the activity built next.
     */
    private static void signIn(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login_status", Context.MODE_PRIVATE)
                .edit().putString("userId", userId).commit();
    }

    /** The home shell opened on the page, and the page's fragment once it is the one shown. */
    private Activity openPage(int page) {
        // A page outside 2 to 8 would fail the PAGES lookup with ArrayIndexOutOfBoundsException.
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeNewActivity.class).putExtra("playone_start_page", page)).setup().get();
        CustomPageHostFragment host = (CustomPageHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.page_list_fragment);
        assertEquals(page, host.getSelectedPosition());
        assertEquals(PAGES[page - 2], host.getChildFragmentManager().findFragmentById(R.id.custom_page_content).getClass());
        return home;
    }

    private static <A extends Activity> Activity openItemScreen(Class<A> screen, Intent intent, String shown) throws Exception {
        // Waits for a known title so that clickCard is not called before the item screen's list
        // has loaded.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        StandInRule.await(() -> TestViews.withText(activity.getWindow().getDecorView(), shown) != null);
        return activity;
    }

    /** Clicks the card that shows the text, once it shows, and returns the activity it starts. */
    private static Intent clickCard(Activity activity, String text) throws Exception {
        // Returns null when the click starts no activity, so assertDetails and assertItemScreen
        // would then fail on getComponent.
        View screen = activity.getWindow().getDecorView();
        StandInRule.await(() -> TestViews.withText(screen, text) != null);
        // The matching TextView is often not clickable itself, so the loop climbs to the first
        // clickable ancestor, the card; with no clickable ancestor the climb fails at the top of
        // the hierarchy.
        View view = TestViews.withText(screen, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static VerticalGridView grid(Activity activity) {
        // Takes the first VerticalGridView in a depth-first walk, so the pages must not show
        // another grid earlier in the tree.
        return find(activity.getWindow().getDecorView(), VerticalGridView.class);
    }

    private static <V extends View> V find(View root, Class<V> type) {
        // Depth-first, pre-order: the root itself counts, the first match wins, and null comes
        // back when none is found.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void assertItemScreen(Intent intent, Class<?> screen, String id, String title) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    /**
     * posterImage is checked only for presence, not for its value.
     */
    private static void assertDetails(Intent intent, String id, String type) {
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(type, intent.getStringExtra("type"));
        assertTrue(intent.hasExtra("posterImage"));
    }
}
