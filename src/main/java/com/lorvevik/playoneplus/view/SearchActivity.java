/*
 * Runs a TV search screen made of a text field, a row of filter chips and a results fragment. Text
 * goes in only through an on-screen compact keyboard built here, with a blinking stand-alone
 * cursor view drawn in place of the native one. Every filter choice, type chip, kids toggle,
 * accepted suggestion and debounced edit ends in runSearch, which hands the trimmed query and
 * every filter field to SearchFragment.applySearch. While the compact keyboard is visible, edits
 * also trigger delayed suggestion requests, with a relaxed-term retry or the recent searches kept
 * in SharedPreferences as alternatives. A single main-looper Handler carries the search debounce,
 * the suggestion delay, the startup focus calls and the cursor blink, and onDestroy clears it.
 */
package com.lorvevik.playoneplus.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.CountryModel;
import com.lorvevik.playoneplus.model.Genre;
import com.lorvevik.playoneplus.model.Providerstream;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.model.api.TvSearchApiService;
import com.lorvevik.playoneplus.utils.CountryNameUtils;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.utils.SmartSearch;
import com.lorvevik.playoneplus.utils.TvDisplayCompat;
import com.lorvevik.playoneplus.view.fragments.SearchFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

public class SearchActivity extends androidx.fragment.app.FragmentActivity {

    /**
     * Shared by the search debounce, the suggestion delay, the startup focus posts and the cursor
     * blink loop, so onDestroy can drop all of them with one removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private EditText searchInput;
    private LinearLayout compactKeyboard;
    private GridLayout keyboardGrid;
    private TextView fakeCursor;
    private LinearLayout suggestionsRow;
    private HorizontalScrollView suggestionsScroll;

    private TextView chipAll;
    private TextView chipLive;
    private TextView chipMovies;
    private TextView chipSeries;
    private TextView chipYear;
    private TextView chipProvider;
    private TextView chipGenre;
    private TextView chipAge;
    private TextView chipCountry;
    private TextView chipRating;
    private TextView chipKids;

    private SearchFragment searchFragment;

    /**
     * Holds one of "all", "live", "movie" or "series", set only by selectType and by
     * toggleKidsFilter.
     */
    private String selectedType = "all";
    /**
     * An empty string here and in the other id fields below means that filter is off, and it is
     * passed to applySearch as is.
     */
    private String selectedProviderId = "";
    private String selectedGenreId = "";
    /**
     * Both bounds are 0 for "all years". Otherwise they come from yearRanges, where each
     * single-year entry has from equal to to.
     */
    private int yearFrom = 0;
    private int yearTo = 0;
    /**
     * 0 means no age limit. selectedAgeIndex is the matching position in openAgeDialog's list, so
     * index 2 goes with max 10.
     */
    private int selectedAgeMax = 0;
    private int selectedAgeIndex = 0;
    private String selectedCountryId = "";
    /**
     * Holds a rating text such as "7.5" from openRatingDialog's values, or empty for no minimum.
     */
    private String selectedRatingMin = "";
    private int selectedCountryIndex = 0;
    private int selectedRatingIndex = 0;
    /**
     * Keeps the age choice from before kids mode forced age 10, so leaving kids mode (toggle or
     * type chip) can restore it.
     */
    private int ageMaxBeforeKids = 0;
    private int ageIndexBeforeKids = 0;
    private boolean selectedKids = false;

    /**
     * Filled asynchronously by loadFilterData and stays empty until a response succeeds. Until
     * then each dialog shows only its leading "all" entry, and dialog index i > 0 maps to list
     * position i - 1.
     */
    private final List<Providerstream> providers = new ArrayList<>();
    private final List<Genre> genres = new ArrayList<>();
    private final List<CountryModel> countries = new ArrayList<>();
    /**
     * Parallel lists built by setupYears: yearLabels.get(i) is shown and yearRanges.get(i) is
     * applied. Entry 0 is "all years" with range {0, 0}.
     */
    private final List<String> yearLabels = new ArrayList<>();
    private final List<int[]> yearRanges = new ArrayList<>();

    /**
     * These are positions in the dialogs, counting the leading "all" entry, passed back so the
     * dialog opens on the current choice.
     */
    private int selectedYearIndex = 0;
    private int selectedProviderIndex = 0;
    private int selectedGenreIndex = 0;

    /**
     * The last debounced search. It is removed and replaced on each keystroke so only the newest
     * one runs.
     */
    private Runnable pendingSearch;
    private Runnable cursorBlink;
    /**
     * The suggestion request in flight. A new fetch cancels it, and cancelled calls skip hiding
     * the row in onFailure.
     */
    private Call<ResponseBody> suggestionCall;

    private static final long SEARCH_DEBOUNCE_MS = 450L;

    /**
     * Kept as one instance in a field because removeCallbacks matches by reference, so
     * scheduleSuggestions can cancel the previous post.
     */
    private final Runnable fetchSuggestionsRunnable = this::fetchSuggestions;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(TvDisplayCompat.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Background, status bar and navigation bar all use the same dark color, with no dim and
        // no enter animation.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(9, 10, 13)));
        getWindow().setDimAmount(0f);
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.rgb(9, 10, 13));
        getWindow().setNavigationBarColor(Color.rgb(9, 10, 13));
        overridePendingTransition(0, 0);
        // The system keyboard stays hidden and the layout is never resized for it, because all
        // typing uses the compact keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.activity_search);

        searchInput = findViewById(R.id.search_input);
        compactKeyboard = findViewById(R.id.compact_keyboard);
        keyboardGrid = findViewById(R.id.compact_keyboard_grid);
        fakeCursor = findViewById(R.id.search_fake_cursor);
        suggestionsRow = findViewById(R.id.search_suggestions);
        suggestionsScroll = findViewById(R.id.search_suggestions_scroll);
        chipAll = findViewById(R.id.filter_all);
        chipLive = findViewById(R.id.filter_live);
        chipMovies = findViewById(R.id.filter_movies);
        chipSeries = findViewById(R.id.filter_series);
        chipYear = findViewById(R.id.filter_year);
        chipProvider = findViewById(R.id.filter_provider);
        chipGenre = findViewById(R.id.filter_genre);
        chipAge = findViewById(R.id.filter_age);
        chipCountry = findViewById(R.id.filter_country);
        chipRating = findViewById(R.id.filter_rating);
        chipKids = findViewById(R.id.filter_kids);

        // After a recreation the fragment manager already holds the tagged fragment, so it is
        // reused instead of adding a second one.
        searchFragment = (SearchFragment) getSupportFragmentManager()
                .findFragmentByTag("modern_search_results");
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_results_container, searchFragment, "modern_search_results")
                    .commitNow();
        }

        // setupYears fills the year lists before any year dialog can open. updateTypeChips then
        // marks the initial "all" chip.
        setupYears();
        setupFilters();
        setupSearchInput();
        setupCompactKeyboard();
        loadFilterData();
        updateTypeChips();

        hideKeyboard();
        searchInput.requestFocus();
        searchInput.setSelection(searchInput.length());
        startCursorBlink();
        // Focus is taken again on the next loop and once more after 120 ms. Each call hides the
        // system keyboard and restarts the blink, so the field still ends up focused if something
        // took focus during startup.
        handler.post(this::focusSearchInput);
        handler.postDelayed(this::focusSearchInput, 120L);
    }

    @Override
    public void finish() {
        // Disables the exit animation to match the zero transition used on create.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending search, suggestion fetch, focus post and blink step, so none of them
        // touches views after destroy.
        handler.removeCallbacksAndMessages(null);
        cursorBlink = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the compact keyboard and moves focus to the All chip. A
        // later press closes the screen.
        if (isCompactKeyboardVisible()) {
            hideCompactKeyboard();
            searchInput.clearFocus();
            chipAll.requestFocus();
            return;
        }

        hideKeyboard();
        finish();
    }

    /**
     * Builds the year list: one "all years" entry, then one entry for each year from the current
     * year down to 1960. A current year Y gives Y - 1958 entries in all.
     */
    private void setupYears() {
        yearLabels.clear();
        yearRanges.clear();
        yearLabels.add("Todos os anos");
        yearRanges.add(new int[]{0, 0});

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int year = currentYear; year >= 1960; year--) {
            yearLabels.add(String.valueOf(year));
            yearRanges.add(new int[]{year, year});
        }
    }

    private void setupFilters() {
        chipAll.setOnClickListener(this::selectAllType);
        chipLive.setOnClickListener(this::selectLiveType);
        chipMovies.setOnClickListener(this::selectMovieType);
        chipSeries.setOnClickListener(this::selectSeriesType);

        chipYear.setOnClickListener(this::openYearDialog);
        chipProvider.setOnClickListener(this::openProviderDialog);
        chipGenre.setOnClickListener(this::openGenreDialog);
        chipAge.setOnClickListener(this::openAgeDialog);
        chipCountry.setOnClickListener(this::openCountryDialog);
        chipRating.setOnClickListener(this::openRatingDialog);
        chipKids.setOnClickListener(this::toggleKidsFilter);
    }


    private void setupSearchInput() {
        // The user-facing strings in this file are Brazilian Portuguese literals, not resources,
        // except where getString is used.
        searchInput.setHint("Buscar títulos, canais ou artistas");
        // Text is entered through the on-screen compact keyboard, never the system IME.
        searchInput.setInputType(InputType.TYPE_NULL);
        // Together with TYPE_NULL this keeps the system keyboard from opening on focus. The native
        // cursor is hidden because fakeCursor is drawn in its place.
        searchInput.setShowSoftInputOnFocus(false);
        searchInput.setCursorVisible(false);
        searchInput.setOnFocusChangeListener(this::onSearchFocusChanged);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit moves the fake cursor, restarts the 450 ms search debounce and
                // restarts the 220 ms suggestion delay. The suggestion delay only restarts while
                // the compact keyboard is visible.
                updateFakeCursorPosition();
                scheduleSearch();
                scheduleSuggestions();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        searchInput.setOnClickListener(this::onSearchInputClicked);
        searchInput.setOnKeyListener(this::onSearchKey);
        // The editor action searches at once and closes the keyboard but, unlike the OK key, does
        // not save the query to recents.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            runSearch();
            hideCompactKeyboard();
            return true;
        });
    }

    /**
     * When focus moves from the field to a keyboard key, the cursor keeps blinking because the
     * compact keyboard is still visible.
     */
    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            updateFakeCursorPosition();
            startCursorBlink();
        } else if (!isCompactKeyboardVisible()) {
            stopCursorBlink();
        }
    }

    private void onSearchInputClicked(View v) {
        showCompactKeyboard();
    }

    /**
     * Opens the compact keyboard only on the key-up of DPAD_CENTER or ENTER and consumes that
     * event. Every other event returns false so D-pad navigation keeps working.
     */
    boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP
                && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            showCompactKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the compact keyboard from scratch: 60 keys in six groups of ten, each wired to
     * handleKeyboardKey. removeAllViews first keeps repeated calls from duplicating keys.
     */
    private void setupCompactKeyboard() {
        if (keyboardGrid == null) {
            return;
        }
        keyboardGrid.removeAllViews();
        final String[] keys = new String[]{
                "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P",
                "A", "S", "D", "F", "G", "H", "J", "K", "L", "Ç",
                "Z", "X", "C", "V", "B", "N", "M", "0", "1", "2",
                "3", "4", "5", "6", "7", "8", "9", "-", "_", ".",
                ",", "/", ":", "&", "'", "(", ")", "@", "?", "!",
                "+", "=", "#", "%", "Á", "É", "Ã", "⌫", "ESPAÇO", "OK"
        };

        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i];
            TextView keyView = buildKeyboardKey(key);
            keyView.setOnClickListener(v -> onCompactKeyClicked(key, v));
            keyboardGrid.addView(keyView);
        }
    }

    private void onCompactKeyClicked(String key, View view) {
        handleKeyboardKey(key);
    }
    /**
     * Keys longer than two characters get 12sp text and an 82dp width instead of 17sp and 50dp. Of
     * these keys only "ESPAÇO" qualifies, since "OK" has exactly two.
     */
    private TextView buildKeyboardKey(String key) {
        TextView keyView = new TextView(this);
        keyView.setText(key);
        keyView.setTextColor(Color.WHITE);
        keyView.setTextSize(key.length() > 2 ? 12 : 17);
        keyView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        keyView.setGravity(Gravity.CENTER);
        keyView.setFocusable(true);
        keyView.setClickable(true);
        keyView.setSingleLine(true);

        int width = dp(key.length() > 2 ? 82 : 50);
        int height = dp(40);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = width;
        params.height = height;
        params.setMargins(dp(3), dp(3), dp(3), dp(3));
        keyView.setLayoutParams(params);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#22242A"));
        bg.setCornerRadius(dp(7));
        bg.setStroke(dp(1), Color.parseColor("#41444D"));
        keyView.setBackground(bg);
        keyView.setPadding(dp(5), 0, dp(5), 0);
        keyView.setOnFocusChangeListener(this::onKeyboardKeyFocusChanged);
        return keyView;
    }

    /**
     * Builds a fresh drawable on each focus change. The focused key becomes white with black text
     * and is scaled up by 6%, and the unfocused look repeats the colors set in buildKeyboardKey.
     */
    private void onKeyboardKeyFocusChanged(View v, boolean hasFocus) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(7));
        if (hasFocus) {
            bg.setColor(Color.WHITE);
            bg.setStroke(dp(2), Color.WHITE);
            ((TextView) v).setTextColor(Color.BLACK);
            v.setScaleX(1.06f);
            v.setScaleY(1.06f);
        } else {
            bg.setColor(Color.parseColor("#22242A"));
            bg.setStroke(dp(1), Color.parseColor("#41444D"));
            ((TextView) v).setTextColor(Color.WHITE);
            v.setScaleX(1f);
            v.setScaleY(1f);
        }
        v.setBackground(bg);
    }

    /**
     * Backspace always removes the last character, whatever the selection. The space key and
     * character keys insert at selectionStart, clamped to 0 in case no selection is set. Every
     * edit goes through the Editable, so the TextWatcher reschedules the search and the
     * suggestions.
     */
    private void handleKeyboardKey(String key) {
        if ("⌫".equals(key)) {
            Editable text = searchInput.getText();
            if (text != null && text.length() > 0) {
                text.delete(text.length() - 1, text.length());
            }
            return;
        }
        if ("LIMPAR".equals(key)) {
            searchInput.setText("");
            return;
        }
        if ("ESPAÇO".equals(key)) {
            int start = Math.max(0, searchInput.getSelectionStart());
            Editable text = searchInput.getText();
            if (text != null) {
                text.insert(start, " ");
            }
            return;
        }
        if ("OK".equals(key)) {
            // OK saves the query to recents, runs the search without waiting for the debounce,
            // then hands focus back to the All chip.
            saveRecent(searchInput.getText() == null ? "" : searchInput.getText().toString());
            runSearch();
            hideCompactKeyboard();
            searchInput.clearFocus();
            chipAll.requestFocus();
            return;
        }
        int cursorPosition = Math.max(0, searchInput.getSelectionStart());
        Editable text = searchInput.getText();
        if (text != null) {
            text.insert(cursorPosition, key);
        }
    }

    /**
     * The keyboard is made visible before scheduleSuggestions, because that method returns early
     * while the keyboard is hidden. Focus then goes to the first key, "Q".
     */
    private void showCompactKeyboard() {
        hideKeyboard();
        if (compactKeyboard != null) {
            compactKeyboard.setVisibility(View.VISIBLE);
        }
        updateFakeCursorPosition();
        startCursorBlink();
        scheduleSuggestions();
        if (keyboardGrid != null && keyboardGrid.getChildCount() > 0) {
            keyboardGrid.getChildAt(0).requestFocus();
        }
    }

    /**
     * Clears the suggestion row too. A suggestion fetch still queued will see the keyboard hidden
     * and return without doing anything.
     */
    private void hideCompactKeyboard() {
        if (compactKeyboard != null) {
            compactKeyboard.setVisibility(View.GONE);
        }
        stopCursorBlink();
        hideSuggestions();
    }


    private boolean isCompactKeyboardVisible() {
        return compactKeyboard != null && compactKeyboard.getVisibility() == View.VISIBLE;
    }

    /**
     * stopCursorBlink runs first so there is never more than one blink chain. The one-element
     * array is a mutable flag the runnable can flip. The cursor toggles every 500 ms and the loop
     * stops itself, hiding the cursor, once neither the field has focus nor the keyboard is
     * visible.
     */
    private void startCursorBlink() {
        if (fakeCursor == null) {
            return;
        }
        stopCursorBlink();
        updateFakeCursorPosition();
        fakeCursor.setVisibility(View.VISIBLE);
        final boolean[] visible = {true};
        cursorBlink = new Runnable() {
            @Override
            public void run() {
                if (fakeCursor == null || searchInput == null) {
                    return;
                }
                if (!searchInput.hasFocus() && !isCompactKeyboardVisible()) {
                    fakeCursor.setVisibility(View.GONE);
                    return;
                }
                visible[0] = !visible[0];
                fakeCursor.setVisibility(visible[0] ? View.VISIBLE : View.INVISIBLE);
                handler.postDelayed(this, 500L);
            }
        };
        handler.postDelayed(cursorBlink, 500L);
    }

    private void stopCursorBlink() {
        if (cursorBlink != null) {
            handler.removeCallbacks(cursorBlink);
        }
        cursorBlink = null;
        if (fakeCursor != null) {
            fakeCursor.setVisibility(View.GONE);
        }
    }

    /**
     * Places the cursor after the full text width, measured with the field's own paint, plus 1dp.
     * It always sits at the end, matching the end-only backspace. An empty field gives an offset
     * of dp(1).
     */
    private void updateFakeCursorPosition() {
        if (fakeCursor == null || searchInput == null) {
            return;
        }
        String text = searchInput.getText() == null ? "" : searchInput.getText().toString();
        float textWidth = searchInput.getPaint().measureText(text);
        float translate = Math.max(0, textWidth + dp(1));
        fakeCursor.setTranslationX(translate);
    }

    /**
     * The All chip is shown as unselected while kids mode is on, even though kids mode sets the
     * type to "all".
     */
    private void updateTypeChips() {
        setChipSelected(chipAll, "all".equals(selectedType) && !selectedKids);
        setChipSelected(chipLive, "live".equals(selectedType));
        setChipSelected(chipMovies, "movie".equals(selectedType));
        setChipSelected(chipSeries, "series".equals(selectedType));
        updateKidsChip();
    }

    private void setChipSelected(TextView chip, boolean selected) {
        chip.setSelected(selected);
    }


    /**
     * Starts three independent requests. Each successful one replaces its list's contents, and
     * failures are silent, so the list keeps its previous contents (empty on first load).
     */
    private void loadFilterData() {
        ApiService filterService = RetrofitClient.getRetrofitInstance().create(ApiService.class);

        filterService.getProviders(AppConfig.API_KEY, 1).enqueue(new Callback<List<Providerstream>>() {
            @Override
            public void onResponse(Call<List<Providerstream>> call, Response<List<Providerstream>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    providers.clear();
                    providers.addAll(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Providerstream>> call, Throwable t) {
            }
        });

        filterService.getAllCountry(AppConfig.API_KEY).enqueue(new Callback<List<CountryModel>>() {
            @Override
            public void onResponse(Call<List<CountryModel>> call, Response<List<CountryModel>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    countries.clear();
                    countries.addAll(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<CountryModel>> call, Throwable t) {
            }
        });

        filterService.getGenres(AppConfig.API_KEY, 1).enqueue(new Callback<List<Genre>>() {
            @Override
            public void onResponse(Call<List<Genre>> call, Response<List<Genre>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    genres.clear();
                    genres.addAll(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Genre>> call, Throwable t) {
            }
        });
    }

    private void selectAllType(View view) {
        selectType("all");
    }

    private void selectLiveType(View view) {
        selectType("live");
    }

    private void selectMovieType(View view) {
        selectType("movie");
    }

    private void selectSeriesType(View view) {
        selectType("series");
    }

    /**
     * Picking any type leaves kids mode and restores the saved age choice and chip. The live type
     * hides the six content filter chips but leaves their values in place, and runSearch still
     * sends those values.
     */
    private void selectType(String type) {
        if (selectedKids) {
            selectedKids = false;
            selectedAgeMax = ageMaxBeforeKids;
            selectedAgeIndex = ageIndexBeforeKids;
            chipAge.setText(selectedAgeIndex == 0 ? "Idade" : ageLabelFor(selectedAgeMax));
            chipAge.setEnabled(true);
            chipAge.setFocusable(true);
        }
        selectedType = type;
        updateTypeChips();
        updateKidsChip();
        boolean showEpoch = !"live".equals(type);
        chipYear.setVisibility(showEpoch ? View.VISIBLE : View.GONE);
        chipProvider.setVisibility(showEpoch ? View.VISIBLE : View.GONE);
        chipGenre.setVisibility(showEpoch ? View.VISIBLE : View.GONE);
        chipAge.setVisibility(showEpoch ? View.VISIBLE : View.GONE);
        chipCountry.setVisibility(showEpoch ? View.VISIBLE : View.GONE);
        chipRating.setVisibility(showEpoch ? View.VISIBLE : View.GONE);
        runSearch();
    }

    private void openYearDialog(View view) {
        ModernFilterDialog.show(this, "Ano", yearLabels, selectedYearIndex, this::onYearSelected);
    }

    /**
     * Index 0 maps to {0, 0} and resets the chip to "Ano". Index 1 sets both bounds to the current
     * year.
     */
    private void onYearSelected(int index) {
        selectedYearIndex = index;
        int[] range = yearRanges.get(index);
        yearFrom = range[0];
        yearTo = range[1];
        chipYear.setText(index == 0 ? "Ano" : yearLabels.get(index));
        runSearch();
    }

    private void openProviderDialog(View view) {
        List<String> labels = new ArrayList<>();
        labels.add("Todos os streamings");
        for (Providerstream provider : providers) {
            labels.add(provider.getName());
        }
        ModernFilterDialog.show(this, "Streaming", labels, selectedProviderIndex, this::onProviderSelected);
    }

    private void onProviderSelected(int index) {
        selectedProviderIndex = index;
        if (index == 0) {
            selectedProviderId = "";
            chipProvider.setText(getString(R.string.header_stream));
        } else {
            Providerstream provider = providers.get(index - 1);
            selectedProviderId = provider.getproviderId();
            chipProvider.setText(provider.getName());
        }
        runSearch();
    }

    private void openGenreDialog(View view) {
        List<String> labels = new ArrayList<>();
        labels.add("Todos os gêneros");
        for (Genre genre : genres) {
            labels.add(genre.getName());
        }
        ModernFilterDialog.show(this, getString(R.string.ui_genre), labels, selectedGenreIndex, this::onGenreSelected);
    }

    private void onGenreSelected(int index) {
        selectedGenreIndex = index;
        if (index == 0) {
            selectedGenreId = "";
            chipGenre.setText(getString(R.string.ui_genero));
        } else {
            Genre genre = genres.get(index - 1);
            selectedGenreId = genre.getGenreId();
            chipGenre.setText(genre.getName());
        }
        runSearch();
    }

    /**
     * values and labels are parallel. Index 3 gives max age 12 with label "Até 12 anos", and index
     * 0 gives 0 for no limit.
     */
    private void openAgeDialog(View view) {
        final int[] values = new int[]{0, 6, 10, 12, 14, 16, 18};
        final List<String> labels = new ArrayList<>();
        labels.add("Todas as idades");
        labels.add("Até 6 anos");
        labels.add("Até 10 anos");
        labels.add("Até 12 anos");
        labels.add("Até 14 anos");
        labels.add("Até 16 anos");
        labels.add("Até 18 anos");

        ModernFilterDialog.show(this, "Classificação indicativa", labels, selectedAgeIndex,
                index -> onAgeSelected(values, labels, index));
    }

    private void onAgeSelected(int[] values, List<String> labels, int index) {
        selectedAgeIndex = index;
        selectedAgeMax = values[index];
        chipAge.setText(index == 0 ? "Idade" : labels.get(index));
        runSearch();
    }
    /**
     * Rebuilds an age label from its value. For example, 14 gives "Até 14 anos", the same text as
     * the dialog entry, and 0 or less gives the plain "Idade" title.
     */
    private String ageLabelFor(int ageMax) {
        if (ageMax <= 0) {
            return "Idade";
        }
        return "Até " + ageMax + " anos";
    }

    /**
     * Turning kids mode on saves the current age choice, forces age 10 at index 2 (the dialog's
     * "Até 10 anos" entry) and type "all", and locks the age chip. Turning it off restores the
     * saved choice. Because the type is forced to "all", the visibility block below shows the
     * filter chips, including when kids mode is turned on from the live type.
     */
    private void toggleKidsFilter(View view) {
        selectedKids = !selectedKids;
        if (selectedKids) {
            ageMaxBeforeKids = selectedAgeMax;
            ageIndexBeforeKids = selectedAgeIndex;
            selectedAgeMax = 10;
            selectedAgeIndex = 2;
            selectedType = "all";
            chipAge.setText(getString(R.string.java_ate_10_anos));
            chipAge.setEnabled(false);
            chipAge.setFocusable(false);
        } else {
            selectedAgeMax = ageMaxBeforeKids;
            selectedAgeIndex = ageIndexBeforeKids;
            chipAge.setText(selectedAgeIndex == 0 ? "Idade" : ageLabelFor(selectedAgeMax));
            chipAge.setEnabled(true);
            chipAge.setFocusable(true);
        }

        updateTypeChips();
        updateKidsChip();

        boolean epoch = !"live".equals(selectedType);
        chipYear.setVisibility(epoch ? View.VISIBLE : View.GONE);
        chipProvider.setVisibility(epoch ? View.VISIBLE : View.GONE);
        chipGenre.setVisibility(epoch ? View.VISIBLE : View.GONE);
        chipAge.setVisibility(epoch ? View.VISIBLE : View.GONE);
        chipCountry.setVisibility(epoch ? View.VISIBLE : View.GONE);
        chipRating.setVisibility(epoch ? View.VISIBLE : View.GONE);
        runSearch();
    }

    private void updateKidsChip() {
        if (chipKids != null) {
            chipKids.setSelected(selectedKids);
        }
    }

    private void openCountryDialog(View view) {
        List<String> labels = new ArrayList<>();
        labels.add("Todos os países");
        for (CountryModel country : countries) {
            labels.add(CountryNameUtils.displayName(country));
        }
        ModernFilterDialog.show(this, "País", labels, selectedCountryIndex, this::onCountrySelected);
    }

    /**
     * A position past the end of countries updates the index but keeps the previous id and label.
     */
    private void onCountrySelected(int index) {
        selectedCountryIndex = index;
        if (index == 0) {
            selectedCountryId = "";
            chipCountry.setText(getString(R.string.country));
        } else {
            int pos = index - 1;
            if (pos < countries.size()) {
                CountryModel selected = countries.get(pos);
                selectedCountryId = selected.getCountryId();
                chipCountry.setText(CountryNameUtils.displayName(selected));
            }
        }
        runSearch();
    }

    /**
     * values is parallel to labels, and the empty first value means no minimum. For example, index
     * 2 gives "7.5", and the chip reads "★ 7.5+".
     */
    private void openRatingDialog(View view) {
        final List<String> labels = new ArrayList<>();
        labels.add("Todas as notas");
        labels.add("7.0 ou mais");
        labels.add("7.5 ou mais");
        labels.add("8.0 ou mais");
        labels.add("8.5 ou mais");
        labels.add("9.0 ou mais");
        final String[] values = new String[]{"", "7.0", "7.5", "8.0", "8.5", "9.0"};
        ModernFilterDialog.show(this, "Nota mínima", labels, selectedRatingIndex,
                index -> onRatingSelected(values, index));
    }

    private void onRatingSelected(String[] values, int index) {
        selectedRatingIndex = index;
        selectedRatingMin = values[index];
        chipRating.setText(index == 0 ? "Nota" : "★ " + values[index] + "+");
        runSearch();
    }

    /**
     * Debounce: each call removes the previous pending search, so the search runs 450 ms after the
     * last call. Three keystrokes 100 ms apart give one search, 450 ms after the third.
     */
    private void scheduleSearch() {
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }
        pendingSearch = this::runSearch;
        handler.postDelayed(pendingSearch, SEARCH_DEBOUNCE_MS);
    }

    /**
     * Suggestions are fetched 220 ms after the last edit, and only while the compact keyboard is
     * visible.
     */
    private void scheduleSuggestions() {
        if (!isCompactKeyboardVisible()) {
            return;
        }
        handler.removeCallbacks(fetchSuggestionsRunnable);
        handler.postDelayed(fetchSuggestionsRunnable, 220L);
    }

    /**
     * A trimmed query under two characters shows recent searches instead of calling the server.
     * Otherwise the previous request is cancelled, and the kids flag is sent as 1 or 0.
     */
    private void fetchSuggestions() {
        if (!isCompactKeyboardVisible()) {
            return;
        }
        final String query = searchInput.getText() == null ? "" : searchInput.getText().toString().trim();
        if (query.length() < 2) {
            showRecentSuggestions();
            return;
        }
        if (suggestionCall != null) {
            suggestionCall.cancel();
        }

        TvSearchApiService api = RetrofitClient.getRetrofitInstance().create(TvSearchApiService.class);
        suggestionCall = api.getSearchSuggestions(AppConfig.API_KEY, query, selectedType, selectedKids ? 1 : 0);
        suggestionCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The response is dropped if the keyboard has closed or the call failed. A
                // non-null body is closed so the connection is released.
                if (!isCompactKeyboardVisible() || !response.isSuccessful() || response.body() == null) {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    return;
                }
                try {
                    JSONObject root = new JSONObject(response.body().string());
                    List<String[]> suggestions = new ArrayList<>();
                    // appendSuggestionJson caps the shared list at five, so artists fill it first
                    // and titles or channels appear only in the room that is left.
                    appendSuggestionJson(suggestions, root.optJSONArray("artists"), "Artista");
                    appendSuggestionJson(suggestions, root.optJSONArray("titles"), "Título");
                    appendSuggestionJson(suggestions, root.optJSONArray("channels"), "Canal");
                    // Nothing found: retry once with a relaxed search term.
                    if (suggestions.isEmpty() && query.equals(validateInputText())) {
                        // The retry only happens when the field still holds this query and the
                        // relaxed term is non-empty and differs from it ignoring case.
                        final String fallback = SmartSearch.fallbackTerm(query);
                        if (!fallback.isEmpty() && !fallback.equalsIgnoreCase(query)) {
                            fetchAlternativeSuggestions(api, query, fallback);
                            return;
                        }
                    }
                    // If the user typed more while this request was in flight, the result is stale
                    // and is not shown.
                    if (query.equals(validateInputText())) {
                        renderSuggestions(suggestions);
                    }
                } catch (Exception ignored) {
                    // A body that is not valid JSON hides the row instead of leaving old
                    // suggestions on screen.
                    hideSuggestions();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // cancel() also lands here, and a cancelled call leaves the row alone because a
                // newer request now owns it.
                if (!call.isCanceled()) {
                    hideSuggestions();
                }
            }
        });
    }

    /**
     * Used to check whether a response still matches what is typed. It trims the text the same way
     * the query was trimmed.
     */
    private String validateInputText() {
        return searchInput.getText().toString().trim();
    }

    /**
     * Replaces suggestionCall so the next fetch can cancel this retry. Results are kept only if
     * SmartSearch.matches their label against the originally typed text, and they are dropped if
     * the keyboard closed or the text changed meanwhile.
     */
    private void fetchAlternativeSuggestions(TvSearchApiService api, final String original, String alternative) {
        suggestionCall = api.getSearchSuggestions(AppConfig.API_KEY, alternative, selectedType,
                selectedKids ? 1 : 0);
        suggestionCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isCompactKeyboardVisible() || !original.equals(validateInputText())) {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                try {
                    JSONObject root = new JSONObject(response.body().string());
                    List<String[]> suggestions = new ArrayList<>();
                    appendSuggestionJson(suggestions, root.optJSONArray("artists"), "Artista");
                    appendSuggestionJson(suggestions, root.optJSONArray("titles"), "Título");
                    appendSuggestionJson(suggestions, root.optJSONArray("channels"), "Canal");
                    List<String[]> filtered = new ArrayList<>();
                    for (String[] item : suggestions) {
                        if (SmartSearch.matches(item[0], original)) {
                            filtered.add(item);
                        }
                    }
                    renderSuggestions(filtered);
                } catch (Exception ignored) {
                    hideSuggestions();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!call.isCanceled()) {
                    hideSuggestions();
                }
            }
        });
    }

    /**
     * Recents are one string of items joined by "||". Up to five non-blank items are shown, tagged
     * "Recente", and empty storage hides the row.
     */
    private void showRecentSuggestions() {
        SharedPreferences prefs = getSharedPreferences("search_recent", MODE_PRIVATE);
        String raw = prefs.getString("items", "");
        if (raw == null || raw.trim().isEmpty()) {
            hideSuggestions();
            return;
        }
        List<String[]> recent = new ArrayList<>();
        for (String item : raw.split("\\|\\|")) {
            String value = item.trim();
            if (!value.isEmpty()) {
                recent.add(new String[]{value, "Recente"});
            }
            if (recent.size() >= 5) {
                break;
            }
        }
        renderSuggestions(recent);
    }

    /**
     * Adds items only while output holds fewer than five, so the cap spans every call on the same
     * list. Entries that are not objects, or whose label is blank after trimming, are skipped.
     */
    private void appendSuggestionJson(List<String[]> output, JSONArray array, String typeLabel) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length() && output.size() < 5; i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String label = item.optString("label", "").trim();
            if (!label.isEmpty()) {
                output.add(new String[]{label, typeLabel});
            }
        }
    }

    /**
     * Old chips are removed before anything else, so an empty result leaves no stale chips. The
     * click handler gets only the label, and the type is used just for the prefix.
     */
    private void renderSuggestions(List<String[]> suggestions) {
        if (suggestionsRow == null || suggestionsScroll == null) {
            return;
        }
        suggestionsRow.removeAllViews();
        if (suggestions == null || suggestions.isEmpty()) {
            hideSuggestions();
            return;
        }
        for (String[] suggestion : suggestions) {
            final String label = suggestion[0];
            final String type = suggestion[1];
            TextView bubble = buildSuggestionChip(label, type);
            bubble.setOnClickListener(v -> onSuggestionClicked(label, v));
            suggestionsRow.addView(bubble);
        }
        suggestionsScroll.setVisibility(View.VISIBLE);
    }

    private TextView buildSuggestionChip(String label, String type) {
        final TextView chip = new TextView(this);
        // Artists get a star, channels a dot, and every other type, including "Título" and
        // "Recente", gets the arrow prefix.
        String prefix = "Artista".equals(type) ? "★  " : ("Canal".equals(type) ? "●  " : "›  ");
        chip.setText(prefix + label);
        chip.setTextColor(Color.WHITE);
        chip.setTextSize(14);
        chip.setGravity(Gravity.CENTER_VERTICAL);
        chip.setFocusable(true);
        chip.setClickable(true);
        chip.setSingleLine(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dp(36));
        params.setMargins(0, 3, dp(8), 3);
        chip.setLayoutParams(params);
        chip.setPadding(dp(14), 0, dp(14), 0);
        setSuggestionBackground(chip, false);
        chip.setOnFocusChangeListener(this::onSuggestionChipFocusChanged);
        return chip;
    }

    private void onSuggestionChipFocusChanged(View v, boolean hasFocus) {
        setSuggestionBackground((TextView) v, hasFocus);
    }

    private void onSuggestionClicked(String value, View view) {
        acceptSuggestion(value);
    }

    /**
     * Shared by chip creation and focus changes: a focused chip turns white with black text and
     * grows by 4%.
     */
    private void setSuggestionBackground(TextView view, boolean focused) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(18));
        background.setColor(focused ? Color.WHITE : Color.parseColor("#202228"));
        background.setStroke(dp(1), focused ? Color.WHITE : Color.parseColor("#454852"));
        view.setBackground(background);
        view.setTextColor(focused ? Color.BLACK : Color.WHITE);
        view.setScaleX(focused ? 1.04f : 1f);
        view.setScaleY(focused ? 1.04f : 1f);
    }

    /**
     * setText fires the TextWatcher, which queues a debounced search and a suggestion fetch. The
     * fetch then returns early because the keyboard is hidden a few lines later. The search runs
     * at once without waiting for the debounce.
     */
    private void acceptSuggestion(String value) {
        searchInput.setText(value);
        searchInput.setSelection(searchInput.length());
        saveRecent(value);
        runSearch();
        hideCompactKeyboard();
        chipAll.requestFocus();
    }

    private void hideSuggestions() {
        if (suggestionsScroll != null) {
            suggestionsScroll.setVisibility(View.GONE);
        }
        if (suggestionsRow != null) {
            suggestionsRow.removeAllViews();
        }
    }

    /**
     * Puts the new query first, then appends the old items, skipping case-insensitive matches of
     * it and stopping at five. For example, stored "abc||Matrix" plus "matrix" gives
     * "matrix||abc". Queries under two characters after trimming are not saved.
     */
    private void saveRecent(String query) {
        if (query == null) {
            return;
        }
        String clean = query.trim();
        if (clean.length() < 2) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("search_recent", MODE_PRIVATE);
        LinkedHashSet<String> recent = new LinkedHashSet<>();
        recent.add(clean);
        String raw = prefs.getString("items", "");
        if (raw != null && !raw.isEmpty()) {
            for (String item : raw.split("\\|\\|")) {
                final String value = item.trim();
                if (!value.isEmpty() && !value.equalsIgnoreCase(clean)) {
                    recent.add(value);
                }
                if (recent.size() >= 5) {
                    break;
                }
            }
        }
        StringBuilder stored = new StringBuilder();
        for (String item : recent) {
            if (stored.length() > 0) {
                stored.append("||");
            }
            // Any "||" inside an item becomes a space so the split in the read methods stays
            // correct. Joining stops once the string passes 500 characters, and the item that
            // crossed the limit is kept.
            stored.append(item.replace("||", " "));
            if (stored.length() > 500) {
                break;
            }
        }
        prefs.edit().putString("items", stored.toString()).apply();
    }

    /**
     * Sends the trimmed query and every filter field to the results fragment. It does nothing if
     * the fragment is missing.
     */
    private void runSearch() {
        if (searchFragment == null) {
            return;
        }
        String query = searchInput.getText() == null ? "" : searchInput.getText().toString().trim();
        searchFragment.applySearch(query, selectedType, selectedGenreId, selectedProviderId, yearFrom, yearTo,
                selectedAgeMax, selectedCountryId, selectedRatingMin, selectedKids);
    }

    /**
     * Run from the startup posts. It skips refocusing when the activity is already finishing.
     */
    private void focusSearchInput() {
        hideKeyboard();
        if (isFinishing()) {
            return;
        }
        searchInput.requestFocus();
        searchInput.setSelection(searchInput.length());
        startCursorBlink();
    }

    /**
     * Any exception from the input method service is swallowed, since hiding is only a precaution
     * here.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Converts dp to pixels and rounds. At density 1.5, dp(3) is 4.5, which rounds to 5 pixels.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

}
