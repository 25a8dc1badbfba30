/*
 * Builds a vertical side panel of focusable filter chips and a list of genre items for a catalog
 * screen, and reports the combined filter to a Listener. Most chips open a picker: an on-screen
 * keyboard dialog for search, or ModernFilterDialog for the others. Each picker callback writes
 * the matching field, updates the chip text and calls notifyChanged, which restyles every chip and
 * hands a fresh FilterState snapshot to the listener. Search edits are debounced through
 * liveSearchHandler so the listener fires 260 ms after the last key, while OK fires at once.
 * Providers, countries and genres are loaded asynchronously after construction; genres rebuild the
 * item list, and the other two are read when their dialog opens. bindGridView links right D-pad
 * navigation from the panel to a grid view, and focusFromGrid sends focus back to the panel.
 */
package com.lorvevik.playoneplus.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.CountryModel;
import com.lorvevik.playoneplus.model.Genre;
import com.lorvevik.playoneplus.model.Providerstream;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.utils.CountryNameUtils;
import com.lorvevik.playoneplus.utils.RetrofitClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CatalogFilterBar extends LinearLayout {
    /**
     * Immutable snapshot of the filter values, where an empty string or 0 means no filter for that
     * field.
     */
    public static final class FilterState {
        public final String query;
        public final String genreId;
        public final String providerId;
        public final int yearFrom;
        public final int yearTo;
        public final int ageMax;
        public final String countryId;
        public final String ratingMin;

        public FilterState(String query,
                           String genreId,
                           String providerId,
                           int yearFrom,
                           int yearTo,
                           int ageMax,
                           String countryId,
                           String ratingMin) {
            // Nulls become "" and negative numbers become 0, so isEmpty and consumers only need to
            // test against "" and 0. The query is also trimmed, so "  " is stored as "".
            this.query = query == null ? "" : query.trim();
            this.genreId = genreId == null ? "" : genreId;
            this.providerId = providerId == null ? "" : providerId;
            this.yearFrom = Math.max(0, yearFrom);
            this.yearTo = Math.max(0, yearTo);
            this.ageMax = Math.max(0, ageMax);
            this.countryId = countryId == null ? "" : countryId;
            this.ratingMin = ratingMin == null ? "" : ratingMin;
        }

        /**
         * True only when every field holds its neutral value; mark uses this to hide or show the
         * clear chip.
         */
        public boolean isEmpty() {
            return query.isEmpty() && genreId.isEmpty() && providerId.isEmpty()
                    && yearFrom == 0 && yearTo == 0 && ageMax == 0
                    && countryId.isEmpty() && ratingMin.isEmpty();
        }
    }

    /**
     * Receives a new FilterState after each change that goes through notifyChanged, including the
     * one sent by clearFilters.
     */
    public interface Listener {
        void onChanged(FilterState state);
    }

    private final Context context;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Genre item views currently in genreItemsContainer, in display order with the "all genres"
     * item first; rebuilt by rebuildVisibleGenres.
     */
    private final List<TextView> visibleGenreItems = new ArrayList<>();

    private TextView searchChip;
    private TextView yearChip;
    private TextView genreChip;
    private TextView providerChip;
    private TextView ageChip;
    private TextView countryChip;
    private TextView ratingChip;
    private TextView clearChip;
    private TextView genreSectionTitle;
    private LinearLayout genreItemsContainer;

    /**
     * Filled by the genres response; position i here corresponds to genreIndex i + 1.
     */
    final List<Genre> genres = new ArrayList<>();
    private final List<Providerstream> providers = new ArrayList<>();
    private final List<CountryModel> countries = new ArrayList<>();

    /**
     * Defaults to "movie" when null, and is only compared against "movie" to choose the search
     * dialog title.
     */
    private final String contentType;

    /**
     * Current filter values, where "" or 0 means unset; getState copies them into a FilterState.
     */
    private String query = "";
    private String genreId = "";
    private String providerId = "";
    private int yearFrom = 0;
    private int yearTo = 0;
    private int ageMax = 0;
    private String countryId = "";
    private String ratingMin = "";

    /**
     * Position last chosen in each picker list, where 0 is the leading "all" entry. It is passed
     * back to ModernFilterDialog as the preselected row.
     */
    private int genreIndex = 0;
    private int providerIndex = 0;
    private int yearIndex = 0;
    private int ageIndex = 0;
    private int countryIndex = 0;
    private int ratingIndex = 0;
    /**
     * Stays NO_ID until bindGridView runs, and while it does the right-key jump to the grid is
     * disabled.
     */
    private int gridViewId = View.NO_ID;
    private final Handler liveSearchHandler = new Handler(Looper.getMainLooper());
    /**
     * Debounced task that scheduleLiveSearch reposts on every keystroke, so the listener is
     * notified only once typing pauses.
     */
    private final Runnable liveSearchRunnable = () -> notifyChanged();

    /**
     * The views are built before the network loads start, because the genre response callback
     * rebuilds views that must already exist.
     */
    public CatalogFilterBar(Context context, String contentType, Listener listener) {
        super(context);
        this.context = context;
        this.contentType = contentType == null ? "movie" : contentType;
        this.listener = listener;
        build();
        loadFilterData();
    }

    private void build() {
        setOrientation(VERTICAL);
        setGravity(Gravity.TOP);
        setClipChildren(false);
        setClipToPadding(false);
        setPadding(dp(4), dp(4), dp(4), dp(12));

        searchChip = chip(context.getString(R.string.ui_search_menu), 108);
        yearChip = chip(context.getString(R.string.ui_year), 108);
        genreChip = chip(context.getString(R.string.ui_genre), 108);
        providerChip = chip("Streaming", 108);
        ageChip = chip(context.getString(R.string.ui_age), 108);
        countryChip = chip(context.getString(R.string.ui_country), 108);
        ratingChip = chip(context.getString(R.string.ui_rating), 108);
        clearChip = chip(context.getString(R.string.ui_clear_filters), 108);
        // Hidden until mark finds a non-empty state.
        clearChip.setVisibility(View.GONE);

        // genreChip is created and kept updated but is not added to the layout; genres are chosen
        // through the item list under genreSectionTitle.
        genreChip.setVisibility(View.GONE);

        TextView filtersTitle = sectionTitle(context.getString(R.string.ui_filters));
        genreSectionTitle = sectionTitle(context.getString(R.string.ui_genres));

        addView(searchChip);
        addView(filtersTitle);
        addView(yearChip);
        addView(providerChip);
        addView(ageChip);
        addView(countryChip);
        addView(ratingChip);
        addView(clearChip);
        addView(genreSectionTitle);

        genreItemsContainer = new LinearLayout(context);
        genreItemsContainer.setOrientation(VERTICAL);
        genreItemsContainer.setClipChildren(false);
        genreItemsContainer.setClipToPadding(false);
        // Genre items go into this nested container so rebuildVisibleGenres can replace them
        // without touching the chips above.
        addView(genreItemsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Click handlers; each picker callback ends in notifyChanged.
        searchChip.setOnClickListener(v -> showKeyboard());
        yearChip.setOnClickListener(v -> showYearFilter());
        providerChip.setOnClickListener(v -> showProviderFilter());
        ageChip.setOnClickListener(v -> showAgeFilter());
        countryChip.setOnClickListener(v -> showCountryFilter());
        ratingChip.setOnClickListener(v -> showRatingFilter());
        clearChip.setOnClickListener(v -> clearFilters());
        // At this point genres is still empty, so only the "all genres" item is shown until the
        // genre response arrives.
        rebuildVisibleGenres();
    }

    /**
     * Builds a fixed-size focusable row, widthDp wide and 36 dp tall, whose background follows
     * focus and the active tag set by mark or updateVisibleGenreSelection.
     */
    private TextView chip(String text, int widthDp) {
        TextView view = new TextView(context);
        view.setId(View.generateViewId());
        view.setText(text);
        view.setTextSize(10.5f);
        view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setFocusable(true);
        view.setFocusableInTouchMode(false);
        view.setClickable(true);
        view.setPadding(dp(7), 0, dp(6), 0);
        view.setBackground(chipBackground(false, false));

        LayoutParams params = new LayoutParams(dp(widthDp), dp(36));
        params.setMargins(0, 0, 0, dp(5));
        view.setLayoutParams(params);
        // Focus takes priority over active in chipBackground. While focused, the text scrolls as a
        // marquee (setSelected enables it), and it returns to end ellipsis when focus leaves.
        view.setOnFocusChangeListener((v, hasFocus) -> {
            v.setBackground(chipBackground(
                    hasFocus,
                    Boolean.TRUE.equals(v.getTag(R.id.catalog_filter_active_tag))
            ));
            TextView textView = (TextView) v;
            textView.setTextColor(Color.WHITE);
            textView.setSelected(hasFocus);
            textView.setEllipsize(hasFocus ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        });
        // A right D-pad key-down moves focus into the bound grid and consumes the event. If no
        // grid is bound or it can't be found under the root view, the key falls through to default
        // navigation.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    && gridViewId != View.NO_ID) {
                View grid = getRootView() == null ? null : getRootView().findViewById(gridViewId);
                if (grid != null) {
                    grid.requestFocus();
                    return true;
                }
            }
            return false;
        });
        return view;
    }

    private TextView sectionTitle(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.parseColor("#8E8E8E"));
        view.setTextSize(10f);
        view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        view.setPadding(dp(8), dp(8), dp(4), dp(4));
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dp(28)));
        view.setFocusable(false);
        return view;
    }

    /**
     * Three styles are chosen in priority order: focused, then active, then plain.
     */
    private GradientDrawable chipBackground(boolean focused, boolean active) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(7));
        if (focused) {
            drawable.setColor(Color.parseColor("#2A1416"));
            drawable.setStroke(dp(2), Color.parseColor("#E50914"));
        } else if (active) {
            drawable.setColor(Color.parseColor("#241112"));
            drawable.setStroke(dp(1), Color.parseColor("#A30A12"));
        } else {
            drawable.setColor(Color.parseColor("#171717"));
            drawable.setStroke(dp(1), Color.parseColor("#383838"));
        }
        return drawable;
    }

    /**
     * Opens a dialog with an on-screen keyboard built from TextViews so text can be typed with a
     * D-pad.
     */
    private void showKeyboard() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(12), dp(10), dp(12), dp(10));
        root.setBackground(panelBackground());

        TextView title = new TextView(context);
        title.setText(context.getString("movie".equals(contentType) ? R.string.search_in_movies : R.string.search_in_series));
        title.setTextColor(Color.WHITE);
        title.setTextSize(16f);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        root.addView(title);

        TextView resultView = new TextView(context);
        resultView.setText(query.isEmpty() ? "Digite um título..." : query);
        resultView.setTextColor(query.isEmpty() ? Color.LTGRAY : Color.WHITE);
        resultView.setTextSize(14f);
        resultView.setGravity(Gravity.CENTER_VERTICAL);
        resultView.setPadding(dp(10), 0, dp(10), 0);
        resultView.setBackground(searchBoxBackground());
        LinearLayout.LayoutParams resultParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(40));
        resultParams.topMargin = dp(8);
        resultParams.bottomMargin = dp(8);
        root.addView(resultView, resultParams);

        GridLayout keyboard = new GridLayout(context);
        keyboard.setColumnCount(10);
        keyboard.setUseDefaultMargins(false);

        // The edit buffer is seeded with the current query, so reopening the dialog continues from
        // the previous text.
        StringBuilder builder = new StringBuilder(query);
        // 60 entries in a 10-column grid give six rows; the last three are the backspace, space
        // and confirm keys handled specially below.
        String[] chars = new String[]{
                "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P",
                "A", "S", "D", "F", "G", "H", "J", "K", "L", "Ç",
                "Z", "X", "C", "V", "B", "N", "M", "0", "1", "2",
                "3", "4", "5", "6", "7", "8", "9", "-", "_", ".",
                ",", "/", ":", "&", "'", "(", ")", "@", "?", "!",
                "+", "=", "#", "%", "Á", "É", "Ã", "⌫", "ESPAÇO", "OK"
        };

        for (String value : chars) {
            TextView key = keyboardKey(value);
            key.setOnClickListener(v -> {
                // Backspace on an empty buffer does nothing.
                if ("⌫".equals(value)) {
                    if (builder.length() > 0) builder.deleteCharAt(builder.length() - 1);
                } else if ("ESPAÇO".equals(value)) {
                    builder.append(' ');
                } else if ("OK".equals(value)) {
                    // OK stores the buffer as the query, cancels the debounced task that
                    // scheduleLiveSearch just posted and notifies right away. This way the
                    // listener sees the final text once before the dialog closes.
                    scheduleLiveSearch(builder.toString());
                    liveSearchHandler.removeCallbacks(liveSearchRunnable);
                    notifyChanged();
                    dialog.dismiss();
                    return;
                } else {
                    builder.append(value);
                }
                // The placeholder text stands in for an empty buffer, and every edit also restarts
                // the debounce.
                resultView.setText(builder.length() == 0 ? "Digite um título..." : builder.toString());
                resultView.setTextColor(builder.length() == 0 ? Color.LTGRAY : Color.WHITE);
                scheduleLiveSearch(builder.toString());
            });
            keyboard.addView(key);
        }

        root.addView(keyboard);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        // Sizing is applied in the show listener, once the window exists: the dialog wraps its
        // content, is centered and dims the screen behind it. Focus then goes to the first key so
        // the D-pad starts there.
        dialog.setOnShowListener(di -> {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                WindowManager.LayoutParams params = window.getAttributes();

                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;

                window.setAttributes(params);
                window.setDimAmount(0.66f);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            if (keyboard.getChildCount() > 0) keyboard.getChildAt(0).requestFocus();
        });
        dialog.show();
    }

    /**
     * Keys whose text is longer than 2 characters get a smaller font and a wider cell. "ESPAÇO" (6
     * chars) becomes 60 dp wide at 9.5 sp, while "OK" (2 chars) stays 42 dp at 13 sp like the
     * single letters.
     */
    private TextView keyboardKey(String text) {
        TextView key = new TextView(context);
        key.setText(text);
        key.setTextColor(Color.WHITE);
        key.setTextSize(text.length() > 2 ? 9.5f : 13f);
        key.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        key.setGravity(Gravity.CENTER);
        key.setFocusable(true);
        key.setClickable(true);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = dp(text.length() > 2 ? 60 : 42);
        params.height = dp(34);
        params.setMargins(dp(2), dp(2), dp(2), dp(2));
        key.setLayoutParams(params);
        key.setBackground(keyBackground(false));
        // A focused key is inverted (light fill, black text) and scaled up by 6%.
        key.setOnFocusChangeListener((v, hasFocus) -> {
            v.setBackground(keyBackground(hasFocus));
            ((TextView) v).setTextColor(hasFocus ? Color.BLACK : Color.WHITE);
            v.setScaleX(hasFocus ? 1.06f : 1f);
            v.setScaleY(hasFocus ? 1.06f : 1f);
        });
        return key;
    }

    private GradientDrawable keyBackground(boolean focused) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(7));
        drawable.setColor(focused ? Color.WHITE : Color.parseColor("#252525"));
        drawable.setStroke(dp(focused ? 2 : 1), focused ? Color.WHITE : Color.parseColor("#474747"));
        return drawable;
    }

    private GradientDrawable searchBoxBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#0F0F0F"));
        drawable.setCornerRadius(dp(9));
        drawable.setStroke(dp(2), context.getResources().getColor(R.color.redplayone));
        return drawable;
    }

    private GradientDrawable panelBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#171717"));
        drawable.setCornerRadius(dp(14));
        drawable.setStroke(dp(1), Color.parseColor("#3B3B3B"));
        return drawable;
    }

    /**
     * Stores the active flag as a keyed view tag so the focus listener in chip can restore the
     * right style later. The background is changed here only when the view is unfocused, because
     * the focused style takes priority. Clear chip visibility is recomputed from the whole state
     * on each call.
     */
    private void mark(TextView view, boolean active) {
        view.setTag(R.id.catalog_filter_active_tag, active);
        if (!view.hasFocus()) {
            view.setBackground(chipBackground(false, active));
            view.setTextColor(Color.WHITE);
        }
        clearChip.setVisibility(getState().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Resets every value and picker index to neutral, restores the chip labels and notifies the
     * listener once. Focus then moves to the search chip, because that notification hides the
     * clear chip now that the state is empty.
     */
    private void clearFilters() {
        query = "";
        genreId = "";
        providerId = "";
        yearFrom = 0;
        yearTo = 0;
        ageMax = 0;
        countryId = "";
        ratingMin = "";

        genreIndex = 0;
        providerIndex = 0;
        yearIndex = 0;
        ageIndex = 0;
        countryIndex = 0;
        ratingIndex = 0;

        searchChip.setText(context.getString(R.string.search_titles));
        yearChip.setText(context.getString(R.string.filter_year));
        genreChip.setText(context.getString(R.string.filter_genre));
        updateVisibleGenreSelection();
        providerChip.setText(context.getString(R.string.header_stream));
        ageChip.setText(context.getString(R.string.filter_age));
        countryChip.setText(context.getString(R.string.filter_country));
        ratingChip.setText(context.getString(R.string.filter_rating));

        notifyChanged();
        searchChip.requestFocus();
    }

    /**
     * Restyles each chip from the current values, then sends a fresh snapshot. Since mark runs for
     * every chip, the final clear chip visibility reflects the full state.
     */
    private void notifyChanged() {
        mark(searchChip, !query.isEmpty());
        mark(yearChip, yearFrom > 0 || yearTo > 0);
        mark(genreChip, !genreId.isEmpty());
        updateVisibleGenreSelection();
        mark(providerChip, !providerId.isEmpty());
        mark(ageChip, ageMax > 0);
        mark(countryChip, !countryId.isEmpty());
        mark(ratingChip, !ratingMin.isEmpty());
        if (listener != null) listener.onChanged(getState());
    }

    /**
     * Trims the value and cuts it to at most maxChars characters, counting the trailing ellipsis.
     * For example, "Documentary Films" with maxChars 14 becomes "Documentary F…"; values within
     * the limit come back trimmed and otherwise unchanged.
     */
    private String shortLabel(String value, int maxChars) {
        if (value == null) return "";
        String clean = value.trim();
        if (clean.length() <= maxChars) return clean;
        return clean.substring(0, Math.max(1, maxChars - 1)) + "…";
    }

    /**
     * Starts three independent asynchronous requests that may complete in any order. A failed or
     * unsuccessful response leaves the previous list in place, initially empty. Any exception
     * while setting up the calls is swallowed, so the panel still appears.
     */
    private void loadFilterData() {
        try {
            ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
            apiService.getProviders(AppConfig.API_KEY, 1)
                    .enqueue(new Callback<List<Providerstream>>() {
                        @Override
                        public void onResponse(Call<List<Providerstream>> call, Response<List<Providerstream>> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                // Providers and countries are only read when their dialogs open,
                                // so no view update is needed here.
                                providers.clear();
                                providers.addAll(response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Providerstream>> call, Throwable t) {
                        }
                    });
            apiService.getAllCountry(AppConfig.API_KEY)
                    .enqueue(new Callback<List<CountryModel>>() {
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
            apiService.getGenres(AppConfig.API_KEY, 1)
                    .enqueue(new Callback<List<Genre>>() {
                        @Override
                        public void onResponse(Call<List<Genre>> call, Response<List<Genre>> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                genres.clear();
                                genres.addAll(response.body());
                                // The rebuild is posted through the view's message queue instead
                                // of running inside the callback.
                                post(CatalogFilterBar.this::rebuildVisibleGenres);
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Genre>> call, Throwable t) {
                        }
                    });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Gives the grid an id if it has none, so it can be found with findViewById and used in
     * nextFocusRightId. It then points each chip and current genre item at the grid; items created
     * later are bound in rebuildVisibleGenres. A null view leaves any previous binding as it was.
     */
    public void bindGridView(View gridView) {
        if (gridView == null) return;
        if (gridView.getId() == View.NO_ID) {
            gridView.setId(View.generateViewId());
        }
        gridViewId = gridView.getId();

        bindRightToGrid(searchChip);
        bindRightToGrid(yearChip);
        bindRightToGrid(providerChip);
        bindRightToGrid(ageChip);
        bindRightToGrid(countryChip);
        bindRightToGrid(ratingChip);
        bindRightToGrid(clearChip);

        for (TextView item : visibleGenreItems) {
            bindRightToGrid(item);
        }
    }

    private void bindRightToGrid(TextView view) {
        if (view != null && gridViewId != View.NO_ID) {
            view.setNextFocusRightId(gridViewId);
        }
    }

    /**
     * Returns focus to the genre item matching the selected genre if there is one, otherwise to
     * the search chip. With no genre selected the loop is skipped, so the "all genres" item is
     * never targeted.
     */
    public void focusFromGrid() {
        if (!genreId.isEmpty()) {
            for (TextView item : visibleGenreItems) {
                Object tag = item.getTag();
                if (tag != null && genreId.equals(String.valueOf(tag))) {
                    item.requestFocus();
                    return;
                }
            }
        }
        if (searchChip != null) {
            searchChip.requestFocus();
        }
    }

    /**
     * Lets callers wire focus to the search chip, whose id is generated in chip.
     */
    public int getSearchChipId() {
        return searchChip == null ? View.NO_ID : searchChip.getId();
    }

    /**
     * Returns a new snapshot on every call, so later changes to this bar do not alter a snapshot
     * already handed out.
     */
    public FilterState getState() {
        return new FilterState(query, genreId, providerId, yearFrom, yearTo, ageMax, countryId, ratingMin);
    }

    /**
     * The genre id is kept in the plain view tag (null becomes ""), separate from the keyed active
     * tag. selectGenreItem, updateVisibleGenreSelection and focusFromGrid read it back from there.
     */
    private TextView genreItem(String title, String id) {
        TextView view = chip(title, 108);
        view.setTag(id == null ? "" : id);
        view.setOnClickListener(v -> selectGenreItem(v));
        return view;
    }
    /**
     * Takes the genre id from the item's tag and sets genreIndex to the matching position plus
     * one, because 0 is the "all" entry; genreIndex stays unchanged when no genre in the list
     * matches. After the restyling, focus is re-requested on the item so the D-pad position stays
     * on the clicked row.
     */
    private void selectGenreItem(View view) {
        String selectedId = String.valueOf(view.getTag());
        genreId = selectedId;
        if (selectedId.isEmpty()) {
            genreIndex = 0;
            genreChip.setText(context.getString(R.string.filter_genre));
        } else {
            for (int i = 0; i < genres.size(); i++) {
                Genre genre = genres.get(i);
                if (genre != null && selectedId.equals(genre.getGenreId())) {
                    genreIndex = i + 1;
                    genreChip.setText(shortLabel(genre.getName(), 14));
                    break;
                }
            }
        }
        updateVisibleGenreSelection();
        notifyChanged();
        view.post(view::requestFocus);
    }
    /**
     * Replaces all genre items: first an "all genres" item with an empty id, then one per genre
     * with a non-blank name, skipping null entries. Selection styling is reapplied. When a grid is
     * bound, the new items also get the right-focus link, which freshly created views lack.
     */
    final void rebuildVisibleGenres() {
        if (genreItemsContainer == null) return;
        genreItemsContainer.removeAllViews();
        visibleGenreItems.clear();
        TextView all = genreItem("Todos os gêneros", "");
        genreItemsContainer.addView(all);
        visibleGenreItems.add(all);
        for (Genre genre : genres) {
            if (genre == null) continue;
            String name = genre.getName() == null ? "" : genre.getName().trim();
            if (name.isEmpty()) continue;
            TextView item = genreItem(name, genre.getGenreId());
            genreItemsContainer.addView(item);
            visibleGenreItems.add(item);
        }
        updateVisibleGenreSelection();
        if (gridViewId != View.NO_ID) {
            for (TextView item : visibleGenreItems) {
                bindRightToGrid(item);
            }
        }
    }
    /**
     * An item is active when its id tag equals genreId, so the "all" item (tag "") is active
     * whenever no genre is selected. Focused items keep their focus style, and the focus listener
     * restores this state when they lose focus.
     */
    private void updateVisibleGenreSelection() {
        for (TextView item : visibleGenreItems) {
            boolean active = String.valueOf(item.getTag()).equals(genreId);
            item.setTag(R.id.catalog_filter_active_tag, active);
            if (!item.hasFocus()) {
                item.setBackground(chipBackground(false, active));
                item.setTextColor(Color.WHITE);
                item.setSelected(false);
            }
        }
    }
    /**
     * values and labels are parallel arrays. Index 3 gives ageMax 12 and chip text "12 anos",
     * while index 0 clears the filter with ageMax 0.
     */
    private void showAgeFilter() {
        final int[] values = new int[]{0, 6, 10, 12, 14, 16, 18};
        ArrayList<String> labels = new ArrayList<>();
        labels.add("Todas as idades");
        labels.add("Até 6 anos");
        labels.add("Até 10 anos");
        labels.add("Até 12 anos");
        labels.add("Até 14 anos");
        labels.add("Até 16 anos");
        labels.add("Até 18 anos");
        ModernFilterDialog.show(context, "Classificação indicativa", labels, ageIndex, index -> {
            ageIndex = index;
            ageMax = values[index];
            ageChip.setText(index == 0 ? "Idade" : values[index] + " anos");
            notifyChanged();
        });
    }
    /**
     * Row 0 is "all" and row i maps to countries.get(i - 1). The bound check ignores a row outside
     * the current list, leaving countryId as it was while countryIndex still updates.
     */
    private void showCountryFilter() {
        ArrayList<String> labels = new ArrayList<>();
        labels.add("Todos os países");
        for (CountryModel country : countries) {
            labels.add(CountryNameUtils.displayName(country));
        }
        ModernFilterDialog.show(context, "Filtrar por país", labels, countryIndex, index -> {
            countryIndex = index;
            if (index == 0) {
                countryId = "";
                countryChip.setText(context.getString(R.string.filter_country));
            } else if (index - 1 < countries.size()) {
                CountryModel country = countries.get(index - 1);
                countryId = country.getCountryId();
                countryChip.setText(shortLabel(CountryNameUtils.displayName(country), 16));
            }
            notifyChanged();
        });
    }

    /**
     * Uses the same row scheme as the country picker, over genres, with the chip text cut to 14
     * characters.
     */
    private void showGenreFilter() {
        ArrayList<String> labels = new ArrayList<>();
        labels.add("Todos os gêneros");
        for (Genre genre : genres) {
            labels.add(genre.getName());
        }
        ModernFilterDialog.show(context, "Filtrar por gênero", labels, genreIndex, index -> {
            genreIndex = index;
            if (index == 0) {
                genreId = "";
                genreChip.setText(context.getString(R.string.filter_genre));
            } else if (index - 1 < genres.size()) {
                Genre genre = genres.get(index - 1);
                genreId = genre.getGenreId();
                genreChip.setText(shortLabel(genre.getName(), 14));
            }
            notifyChanged();
        });
    }

    /**
     * Row i maps to providers.get(i - 1), with the chip text cut to 16 characters; row 0 clears
     * providerId.
     */
    private void showProviderFilter() {
        ArrayList<String> labels = new ArrayList<>();
        labels.add("Todos os streamings");
        for (Providerstream provider : providers) {
            labels.add(provider.getName());
        }
        ModernFilterDialog.show(context, "Filtrar por streaming", labels, providerIndex, index -> {
            providerIndex = index;
            if (index == 0) {
                providerId = "";
                providerChip.setText(context.getString(R.string.header_stream));
            } else if (index - 1 < providers.size()) {
                Providerstream provider = providers.get(index - 1);
                providerId = provider.getproviderId();
                providerChip.setText(shortLabel(provider.getName(), 16));
            }
            notifyChanged();
        });
    }

    /**
     * Rows are "all years" followed by each year from the current one down to 1960, so row i (i ≥
     * 1) means currentYear - (i - 1). Row 1 is the current year and row 3 is two years earlier. A
     * chosen year sets both yearFrom and yearTo, so a single year is filtered.
     */
    private void showYearFilter() {
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<String> labels = new ArrayList<>();
        labels.add("Todos os anos");
        for (int year = currentYear; year >= 1960; year--) {
            labels.add(String.valueOf(year));
        }
        ModernFilterDialog.show(context, "Filtrar por ano", labels, yearIndex, index -> {
            yearIndex = index;
            if (index == 0) {
                yearFrom = 0;
                yearTo = 0;
                yearChip.setText(context.getString(R.string.filter_year));
            } else {
                int year = currentYear - (index - 1);
                yearFrom = year;
                yearTo = year;
                yearChip.setText(String.valueOf(year));
            }
            notifyChanged();
        });
    }

    /**
     * Parallel arrays again: index 2 gives ratingMin "7.5" and chip text "★ 7.5+", while index 0
     * stores "" so the rating filter is unset.
     */
    private void showRatingFilter() {
        final String[] values = new String[]{"", "7.0", "7.5", "8.0", "8.5", "9.0"};
        ArrayList<String> labels = new ArrayList<>();
        labels.add("Todas as notas");
        labels.add("7.0 ou mais");
        labels.add("7.5 ou mais");
        labels.add("8.0 ou mais");
        labels.add("8.5 ou mais");
        labels.add("9.0 ou mais");
        ModernFilterDialog.show(context, "Nota mínima", labels, ratingIndex, index -> {
            ratingIndex = index;
            ratingMin = values[index];
            ratingChip.setText(index == 0 ? "Nota" : "★ " + values[index] + "+");
            notifyChanged();
        });
    }

    /**
     * Stores the trimmed text as the query at once, so getState reflects it, and updates the chip
     * label. Notifying the listener is delayed: each call cancels the pending run and posts a new
     * one 260 ms out, so rapid keys produce one notification. Because of the trim, a trailing
     * space changes the query only once another character follows it.
     */
    private void scheduleLiveSearch(String value) {
        query = value == null ? "" : value.trim();

        searchChip.setText(query.isEmpty() ? context.getString(R.string.ui_search_titles_short) : "⌕  " + shortLabel(query, 18));
        liveSearchHandler.removeCallbacks(liveSearchRunnable);
        liveSearchHandler.postDelayed(liveSearchRunnable, 260);
    }

    /**
     * Converts dp to pixels with the display density, rounding to the nearest whole pixel; at
     * density 1.5, dp(7) is 10.5, rounded to 11.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
