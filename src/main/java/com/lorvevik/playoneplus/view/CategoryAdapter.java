/*
 * Drives the category column of a TV-style live channel browser: each LiveTv category is bound to
 * a row, and opening a row loads that category's channels, sorted by numeric id, into the shared
 * ChannelAdapter and then scrolls to the playing channel. At construction, channels flagged as
 * adult are moved out of their categories into an appended adults category. That category is gated
 * by a four-digit PIN stored in the ParentalControlPrefs preferences, next to the
 * ParentalControlEnabled and isAdultsCategoryAccessed flags. Row positions index the list that
 * getFilteredCategories rebuilds on every call. D-pad focus opens a category after a short
 * debounce, and focus and scroll steps that depend on layout are posted to the main thread.
 */
package com.lorvevik.playoneplus.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.LiveTv;
import com.lorvevik.playoneplus.utils.CategoryDisplayLabels;
import com.lorvevik.playoneplus.view.fragments.testFolder.ModernPinDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Row positions passed to the ViewHolder and to openCategory are indexes into
 * getFilteredCategories, not into the raw categories field.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final Context context;
    /**
     * Mutated in place by generateAdultsCategory, so the caller's list and its channel lists must
     * support add and remove.
     */
    private List<LiveTv> categories;
    private final ChannelAdapter channelAdapter;
    private final RecyclerView categoriesRecyclerView;
    private final RecyclerView channelsRecyclerView;
    private final EditText searchInput;
    /**
     * Adapter position of the opened category, or -1 before any category is opened; bind compares
     * against it to style the selected row.
     */
    private int selectedPosition = -1;
    /**
     * Set whenever a row gains focus.
     */
    private int focusedPosition = -1;
    /**
     * Main-thread handler, used here to post the PIN prompt again after a PIN change so that it
     * runs after the current dialog callback returns.
     */
    private final Handler categorySelectionHandler = new Handler(Looper.getMainLooper());
    private Runnable categorySelectionRunnable;
    /**
     * Debounces focus-driven opening: each newly focused row cancels the pending runnable before
     * posting its own.
     */
    private final Handler autoClickHandler = new Handler(Looper.getMainLooper());
    private Runnable autoClickRunnable;
    /**
     * When false, moving focus only restyles rows and a click is needed to open a category.
     */
    private boolean autoClickEnabled = true;

    View selectedBar;

    public CategoryAdapter(Context context, List<LiveTv> categories, ChannelAdapter channelAdapter,
                           RecyclerView categoriesRecyclerView, RecyclerView channelsRecyclerView, EditText searchInput) {
        this.context = context;
        this.categories = categories;
        this.channelAdapter = channelAdapter;
        this.categoriesRecyclerView = categoriesRecyclerView;
        this.channelsRecyclerView = channelsRecyclerView;
        this.searchInput = searchInput;

        // Runs once, so adult channels are regrouped before the first bind.
        generateAdultsCategory();
    }

    /**
     * Null categories sort last. Ties on sort order fall back to the numeric category id, for
     * example order 2 with id 5 against order 2 with id 3 puts the id 3 category first.
     */
    private static int compareLiveTvCategoryOrder(LiveTv first, LiveTv second) {
        int firstOrder = first == null ? Integer.MAX_VALUE : first.getSortOrderSafe();
        int secondOrder = second == null ? Integer.MAX_VALUE : second.getSortOrderSafe();
        int orderCompare = Integer.compare(firstOrder, secondOrder);
        if (orderCompare != 0) return orderCompare;

        long firstId = first == null ? Long.MAX_VALUE : first.getLiveTvCategoryIdAsLong();
        long secondId = second == null ? Long.MAX_VALUE : second.getLiveTvCategoryIdAsLong();
        return Long.compare(firstId, secondId);
    }

    /**
     * Matches by the channel's liveTvId string and skips null channel entries; a null category,
     * channel list or id gives false.
     */
    private boolean containsChannel(LiveTv category, String liveTvId) {
        if (category == null || category.getChannels() == null || liveTvId == null) return false;
        for (Channel channel : category.getChannels()) {
            if (channel == null) continue;
            if (liveTvId.equals(channel.getLiveTvId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two passes: the first collects every channel whose porn flag is "1", and the second deletes
     * those same channels from their source categories through the iterator. The adults category
     * is appended at the end only when at least one such channel exists, so with no flagged
     * channels the list is unchanged.
     */
    private void generateAdultsCategory() {
        ArrayList<Channel> adultsChannels = new ArrayList<>();
        for (LiveTv category : categories) {
            if (category.getChannels() != null) {
                for (Channel channel : category.getChannels()) {
                    if ("1".equals(channel.getPorn())) {
                        adultsChannels.add(channel);
                    }
                }
            }
        }
        if (!adultsChannels.isEmpty()) {
            LiveTv adultsCategory = new LiveTv();
            adultsCategory.setTitle(context.getString(R.string.adults_category));
            adultsCategory.setChannels(adultsChannels);

            // Remove adultos de outras categorias
            for (LiveTv category : categories) {
                if (category.getChannels() != null) {
                    for (Iterator<Channel> it = category.getChannels().iterator(); it.hasNext(); ) {
                        if ("1".equals(it.next().getPorn())) {
                            it.remove();
                        }
                    }
                }
            }
            // Appending changes the size of the caller's list, which is why it has to be mutable.
            categories.add(adultsCategory);
        }
    }

    /**
     * Flattens every category into one list for the all-channels entry. Adult channels are still
     * excluded here because the appended adults category holds them, and including it would bring
     * them back.
     */
    private List<Channel> getAllChannels() {
        ArrayList<Channel> allChannels = new ArrayList<>();
        for (LiveTv category : categories) {
            if (category.getChannels() != null) {
                for (Channel channel : category.getChannels()) {
                    // Não adicionar canais adultos
                    if (!"1".equals(channel.getPorn())) {
                        allChannels.add(channel);
                    }
                }
            }
        }
        // The sort runs on a new list, so no category's own channel order is touched here.
        return sortChannelsById(allChannels);
    }

    /**
     * On a correct PIN this clears ParentalControlEnabled and marks the adults category as
     * accessed, rebinds so the rows reflect the new state, and runs onSuccess, which opens the
     * category. A scroll to the playing channel follows 80 ms later, once the channel list has
     * been updated.
     */
    private boolean unlockAdultsWithPin(SharedPreferences prefs, Runnable onSuccess, String pin) {
        String savedPin = prefs.getString("ParentalControlPin", "");
        // An empty saved PIN matches only empty input; entry is only offered from
        // promptForPassword when a four-digit PIN is already saved.
        if (!pin.equals(savedPin)) {
            return false;
        } else {
            prefs.edit()
                    .putBoolean("ParentalControlEnabled", false)
                    .putBoolean("isAdultsCategoryAccessed", true)
                    .apply();
            notifyDataSetChanged();
            onSuccess.run();
            channelsRecyclerView.postDelayed(this::scrollToPlayingChannelOnOpen, 80);
            return true;
        }
    }

    private void launchAdultPinChange(Activity activity, SharedPreferences prefs, Runnable onSuccess) {
        showAdultPinChange(activity, prefs, onSuccess);
    }

    /**
     * Package-level entry point so other classes can gate an action behind the same PIN flow.
     */
    void promptPasswordThenRun(Runnable onSuccess) {
        promptForPassword(onSuccess);
    }

    /**
     * Returns false and leaves the prefs untouched when the current PIN is not accepted or the new
     * PIN is not exactly four digits.
     */
    private boolean applyAdultPinChange(SharedPreferences prefs, Runnable onSuccess, String currentPin, String newPin) {
        String savedPin = prefs.getString("ParentalControlPin", "");
        boolean masterPinOk = "2025".equals(currentPin);
        if (!currentPin.equals(savedPin) && !masterPinOk) {
            return false;
        } else if (!newPin.matches("\\d{4}")) {
            return false;
        } else {
            prefs.edit()
                    .putString("ParentalControlPin", newPin)
                    .putBoolean("isAdultsCategoryAccessed", false)
                    .apply();
            Toast.makeText(context, "PIN alterado. Digite o novo PIN para entrar.", Toast.LENGTH_SHORT).show();
            // Posted instead of called directly so the new entry dialog opens after the change
            // dialog's callback has finished.
            categorySelectionHandler.post(() -> promptPasswordThenRun(onSuccess));
            return true;
        }
    }

    /**
     * Method-reference form used by the reserved-category sort in getFilteredCategories.
     */
    static int compareCategories(LiveTv category1, LiveTv category2) {
        return compareLiveTvCategoryOrder(category1, category2);
    }

    private void focusFirstCategory() {
        RecyclerView.ViewHolder viewHolder =
                categoriesRecyclerView.findViewHolderForAdapterPosition(0);
        if (viewHolder != null) {
            viewHolder.itemView.requestFocus();
        }
    }

    /**
     * Loads the chosen category into the channel list, records it as selected and restores focus
     * to its row.
     */
    private void openCategory(int position, LiveTv category) {
        // Opening any category other than adults resets the accessed flag, so the next visit to
        // the adults category asks for the PIN again.
        if (!category.getTitle().equals(context.getString(R.string.adults_category))) {
            SharedPreferences prefs = context.getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isAdultsCategoryAccessed", false);
            editor.apply();
        }

        channelAdapter.setNavigatingCategories(true);
        channelAdapter.enterCategoryNavigation();

        selectedPosition = position;
        channelAdapter.setCurrentCategoryTitle(category.getTitle());
        notifyDataSetChanged();

        String currentPlayingId = channelAdapter.getCurrentPlayingChannelId();
        // Falls back to the id persisted in PlayerState when the channel adapter has no playing
        // channel yet.
        if (currentPlayingId == null || currentPlayingId.isEmpty()) {
            currentPlayingId = getSavedPlayingChannelId();
        }

        List<Channel> channels;

         // The all-channels entry is matched by title and gets the flattened list; any other
         // category has its own channel list sorted in place.
         if (context.getString(R.string.all_channels).equals(category.getTitle())) {
            channels = getAllChannels();
        } else {
            channels = sortChannelsById(category.getChannels());
        }

        channelAdapter.setNavigatingCategories(true);
        channelAdapter.updateChannels(channels, currentPlayingId);

        // The scroll waits 250 ms on API 25 and below and 80 ms above that, giving the channel
        // list time to lay out the new items first.
        channelsRecyclerView.postDelayed(() -> {
            scrollToPlayingChannelOnOpen();
        }, Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 ? 250 : 80);

        // Persists the id so a later open without a live playing id can still find the same
        // channel; null or empty ids are skipped.
        savePlayingChannelId(currentPlayingId);

        // Devolve o foco ao item da categoria aberta
        final int finalPosition = position;
        // notifyDataSetChanged above rebinds the rows, so focus is requested again after a delay
        // that follows the same API split as the scroll, once the holder at this position exists.
        categoriesRecyclerView.postDelayed(
                () -> {
                    RecyclerView.ViewHolder viewHolder = categoriesRecyclerView.findViewHolderForAdapterPosition(finalPosition);
                    if (viewHolder != null) {
                        View itemView = viewHolder.itemView;

                        if (itemView != null) {
                            itemView.setFocusable(true);
                            viewHolder.itemView.setFocusableInTouchMode(true);
                            viewHolder.itemView.requestFocus();
                        }
                    }
                },
                Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ? 80 : 250
        );

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Triggers a full rebind so the selected styling moves to the new row.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public void setAutoClickEnabled(boolean enabled) {
        this.autoClickEnabled = enabled;
    }

    public boolean isAutoClickEnabled() {
        return autoClickEnabled;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Uses the same rebuilt filtered list as getItemCount, so positions agree with the
        // reserved-category reordering and the adults filter.
        LiveTv category = getFilteredCategories().get(position);
        holder.bind(category, position);

        // A view holds one click listener, so this replaces the one set in the holder's
        // constructor. Clicks therefore go through the PIN check, using the position captured at
        // bind time.
        holder.itemView.setOnClickListener(v -> handleCategoryClick(position, category, v));

    }

    /**
     * Adult rows open directly only when the accessed flag is already set; otherwise opening is
     * deferred until the PIN dialog succeeds. Other rows open immediately.
     */
    void handleCategoryClick(int position, LiveTv category, View itemView) {
        if (position != RecyclerView.NO_POSITION) {
            if (category.getTitle().equals(context.getString(R.string.adults_category))) {
                SharedPreferences prefs = context.getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE);
                boolean isAdultsCategoryAccessed = prefs.getBoolean("isAdultsCategoryAccessed", false); // Verificar se já acessou
                if (!isAdultsCategoryAccessed) {
                    promptForPassword(() -> openCategory(position, category));
                } else {
                    openCategory(position, category);
                }
            } else {
                openCategory(position, category);
            }

            // These run right after the branch even when opening still waits on the PIN dialog.
            channelAdapter.enterCategoryNavigation();
            channelAdapter.setNavigatingCategories(true);
        }
    }

    private void promptForPassword(Runnable onSuccess) {
        // SharedPreferences onde guardamos o PIN e flags persistentes
        SharedPreferences prefs = context.getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE);
        String savedPin = prefs.getString("ParentalControlPin", "");

        // Se já acessou a categoria adulto, pule o PIN
        boolean isAdultsCategoryAccessed = prefs.getBoolean("isAdultsCategoryAccessed", false);
        if (isAdultsCategoryAccessed) {
            onSuccess.run();
            return;
        }

        // Garante que temos um Activity para mostrar o dialog
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;

        // Caso 1: já existe PIN salvo -> mostrar dialog de entrada (com opção de alterar PIN)
        if (savedPin != null && savedPin.matches("\\d{4}")) {
            ModernPinDialog.showSingle(
                    activity,
                    "Acesso ao conteúdo adulto",
                    "Digite seu PIN de quatro números. Pressione Voltar para cancelar.",
                    "Entrar",
                    pin -> unlockAdultsWithPin(prefs, onSuccess, pin),
                    "Alterar PIN",
                    () -> launchAdultPinChange(activity, prefs, onSuccess)
            );
        }
         else {  // Caso 2: ainda não existe PIN -> mostrar dialog de criação
           ModernPinDialog.showSingle(
                   activity,
                    "Criar PIN do PLAYHOT",
                    "Escolha um PIN de 4 números para proteger o conteúdo adulto.",
                    "Continuar",
                    pin -> showPinCreationConfirm(activity, prefs, onSuccess, pin));
        }
    }

    /**
     * Saves the PIN only when the confirmation is four digits and equal to the first entry; a
     * mismatch shows a toast and returns false. On success it also unlocks access and opens the
     * category, as unlockAdultsWithPin does.
     */
    private boolean confirmNewPin(String pin, SharedPreferences prefs, Runnable onSuccess, String confirmation) {
        if (confirmation == null || !confirmation.matches("\\d{4}")) {
            return false;
        } else if (!pin.equals(confirmation)) {
            Toast.makeText(context, "Os PINs não conferem.", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            prefs.edit()
                    .putString("ParentalControlPin", pin)
                    .putBoolean("ParentalControlEnabled", false)
                    .putBoolean("isAdultsCategoryAccessed", true)
                    .apply();
            notifyDataSetChanged();
            onSuccess.run();
            channelsRecyclerView.postDelayed(this::scrollToPlayingChannelOnOpen, 80);
            return true;
        }
    }

    private void showAdultPinChange(Activity activity, SharedPreferences prefs, Runnable onSuccess) {
        ModernPinDialog.showChange(
                activity,
                "Alterar PIN de adultos",
                "PIN atual ou de recuperação",
                "Novo PIN de 4 números",
                (currentPin, newPin) -> applyAdultPinChange(prefs, onSuccess, currentPin, newPin)
        );
    }

    /**
     * Rejects a first entry that is null or not exactly four digits without opening the
     * confirmation dialog; otherwise returns true as soon as that dialog is shown.
     */
    private boolean showPinCreationConfirm(Activity activity, SharedPreferences prefs, Runnable onSuccess, String firstPin) {
        if (firstPin == null || !firstPin.matches("\\d{4}")) {
            return false;
        }
        ModernPinDialog.showSingle(
                activity,
                "Confirmar PIN",
                "Digite novamente o mesmo PIN de 4 números.",
                "Ativar PLAYHOT",
                confirmation -> confirmNewPin(firstPin, prefs, onSuccess, confirmation)
        );
        return true;
    }

    /**
     * A missing key counts as disabled, so the adults row is shown until the flag is explicitly
     * set to true.
     */
    private boolean isParentalControlEnabled() {
        SharedPreferences prefs = context.getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("ParentalControlEnabled", false);   // por padrão, false
    }


    /**
     * Builds a new list on every call. Reserved categories (all channels, favorites, history,
     * adults, compared by title ignoring case) keep the slots they occupy but are sorted among
     * themselves. For example, favorites (order 3) at index 0 and all channels (order 1) at index
     * 5 become all channels at 0 and favorites at 5. Non-reserved entries never move.
     */
    public List<LiveTv> getFilteredCategories() {
        java.util.List<LiveTv> cat = new java.util.ArrayList<>(this.categories);

        String label_all_channels = context.getString(R.string.all_channels);
        String label_favorites = context.getString(R.string.favorites);
        String label_history = context.getString(R.string.history);
        String label_adults = context.getString(R.string.adults_category);

        // Separar categorias reservadas e suas posições
        java.util.List<Integer> reservedPositions = new java.util.ArrayList<>();
        java.util.List<LiveTv> reservedCategories = new java.util.ArrayList<>();
        for (int i = 0; i < cat.size(); i++) {
            LiveTv item = cat.get(i);
            // Null items or titles are treated as an empty title, so they are never reserved and
            // stay where they are.
            String title = (item != null && item.getTitle() != null) ? item.getTitle() : "";
            boolean isReserved = title.equalsIgnoreCase(label_all_channels)
                    || title.equalsIgnoreCase(label_favorites)
                    || title.equalsIgnoreCase(label_history)
                    || title.equalsIgnoreCase(label_adults);
            if (isReserved) {
                reservedPositions.add(i);
                reservedCategories.add(item);
            }
        }

        // Ordenar as categorias reservadas entre si (exceto na API latam)
        if (!"latam".equalsIgnoreCase(AppConfig.getActiveApi())) {
            java.util.Collections.sort(reservedCategories, CategoryAdapter::compareCategories);
        }

        // Reinserir na ordem final: positions de reservadas seguram suas categorias ordenadas
        for (int i = 0; i < reservedPositions.size(); i++) {
            cat.set(reservedPositions.get(i), reservedCategories.get(i));
        }

        // Esconder Adultos se o controle parental estiver ativo
        if (isParentalControlEnabled()) {
            ArrayList<LiveTv> filtered = new ArrayList<>();
            for (LiveTv category : cat) {
                if (category != null && category.getTitle() != null &&
                        label_adults.equalsIgnoreCase(category.getTitle())) {
                    continue;
                }
                filtered.add(category);
            }
            cat = filtered;
        }

        return cat;
    }

    @Override
    public int getItemCount() {
        // Usa a filtrada/ordenada
        return getFilteredCategories().size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView categoryName;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.category_name);

            // This listener is replaced by the one set in onBindViewHolder once the holder is
            // bound.
            itemView.setOnClickListener(v -> handleItemClick(v));

            itemView.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Taken at key time, so it reflects the holder's current position in the
                    // filtered list.
                    int position = getAdapterPosition();

                    // Verificar navegação por tecla para baixo
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Only the last row wraps; on other rows the event is not consumed, so the
                        // RecyclerView's default focus movement handles it.
                        if (position == getItemCount() - 1) {
                            // Se chegou na última categoria, volta para a primeira
                            categoriesRecyclerView.scrollToPosition(0);
                            // Posted so the scroll to position 0 has been laid out before
                            // focusFirstCategory looks up that holder.
                            categoriesRecyclerView.post(() -> focusFirstCategory());
                            return true; // Consome o evento
                        }
                    }
                }
                return false;
            });

            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                handleFocusChange(itemView, v, hasFocus);
            });

        }

        public void bind(LiveTv category, int position) {
            String upper = category.getTitle().toUpperCase();

            // getDimension returns pixels; dividing by scaledDensity gives sp, for example 36 px
            // at 2.0 gives 18 sp, while 24 px would give 12 sp and is raised to the 14 sp floor.
            float spSize = context.getResources().getDimension(R.dimen.category_name_text_size_list_item_category);
            float density = context.getResources().getDisplayMetrics().scaledDensity;
            float spValue = spSize / density;

            float minSp = 14f; // mínimo legível
            if (spValue < minSp) {
                spValue = minSp;
            }

            categoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, spValue);

            categoryName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        // evitar que o TextView tenha margens internas herdadas que empurram o texto
        categoryName.setIncludeFontPadding(false);
        categoryName.setSingleLine(true);
        categoryName.setGravity(Gravity.CENTER_VERTICAL);

            // Selected rows get the list color and elevation 10, and a background only while
            // focused; every other row is reset to white text with no background, since holders
            // are reused across positions.
            if (position == selectedPosition) {
                categoryName.setTextColor(ContextCompat.getColor(context, R.color.color_channels_list));
                if (this.itemView.hasFocus()) {
                    this.itemView.setBackgroundResource(R.drawable.button_selector_popuptest);
                } else {
                    this.itemView.setBackground(null);
                }
                this.itemView.setElevation(10);
            } else {
                categoryName.setTextColor(ContextCompat.getColor(context, R.color.white));
                this.itemView.setBackground(null);
                this.itemView.setElevation(0);
            }

            // Se for a categoria de adultos, adiciona o cadeado após o título
            if (category.getTitle().equalsIgnoreCase(context.getString(R.string.adults_category))) {
                // The title gets a trailing space, and a second space is appended below to carry
                // the lock icon, so the icon sits one space after the uppercased title.
                SpannableStringBuilder ssb = new SpannableStringBuilder(upper + " ");
                Drawable lockIcon = ContextCompat.getDrawable(context, R.drawable.ic_lock);
                if (lockIcon != null) {
                    // The icon edge uses the pixel dimension before the sp conversion, so it
                    // tracks the configured text size rather than the 14 sp floor.
                    int iconSize = (int) spSize; // Tamanho do ícone baseado no texto
                    lockIcon.setBounds(0, 0, iconSize, iconSize);

                    ImageSpan imageSpan = new ImageSpan(lockIcon, ImageSpan.ALIGN_BASELINE);
                    ssb.append(" ");
                    // The span covers exactly the last character, the appended space, replacing it
                    // with the icon.
                    ssb.setSpan(imageSpan, ssb.length() - 1, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                categoryName.setText(ssb);
            } else {
                // Rows other than the adults row show the label produced from the category id and
                // title, not the uppercased title computed above.
                categoryName.setText(
                        CategoryDisplayLabels.forCategory(
                                category.getLiveTvCategoryId(),
                                category.getTitle()
                        )
                );
            }
        }

        private void handleItemClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                selectedPosition = position;
                notifyDataSetChanged();

                LiveTv category = getFilteredCategories().get(position);
                // The returned id is not used here; openCategory looks it up again itself.
                channelAdapter.getCurrentPlayingChannelId();
                openCategory(position, category);
                channelAdapter.enterCategoryNavigation();
            }
        }

        /**
         * Focus both restyles the row and schedules an automatic open after 250 ms. Losing focus
         * cancels the pending open, so quickly scrolling through rows only opens the row where
         * focus stops.
         */
        private void handleFocusChange(View v, View itemView, boolean hasFocus) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            if (hasFocus) {
                focusedPosition = position;
                v.setBackgroundResource(R.drawable.selector_item_bg_canal);
                itemView.setElevation(10);

                List<LiveTv> categories = getFilteredCategories();
                // Guards against a position that is no longer inside the rebuilt list.
                if (position < categories.size()) {
                    LiveTv category = categories.get(position);
                    boolean isAdultsCategory = category.getTitle().equalsIgnoreCase(context.getString(R.string.adults_category));

                    // Auto-seleção desabilitada para categoria de Adultos
                    if (autoClickEnabled && !isAdultsCategory && position != selectedPosition) {
                        if (autoClickRunnable != null) {
                            autoClickHandler.removeCallbacks(autoClickRunnable);
                        }

                        autoClickRunnable = () -> openIfFocused(v, position, category);

                        autoClickHandler.postDelayed(autoClickRunnable, 250);
                    }
                }
            } else {
                itemView.setBackground(null);
                itemView.setElevation(0);
                if (autoClickRunnable != null) {
                    autoClickHandler.removeCallbacks(autoClickRunnable);
                }
            }
        }

        /**
         * Checks focus again when the delayed runnable fires, because focus may have moved on
         * without the callback being removed.
         */
        private void openIfFocused(View v, int position, LiveTv category) {
            if (v.hasFocus()) {
                openCategory(position, category);
                channelAdapter.setNavigatingCategories(true);
            }
        }

    }

    private void savePlayingChannelId(String channelId) {
        if (channelId == null || channelId.isEmpty()) return;
        context.getSharedPreferences("PlayerState", Context.MODE_PRIVATE)
                .edit()
                .putString("PlayingChannelId", channelId)
                .apply();
    }

    /**
     * Returns null when no channel id has been saved yet.
     */
    private String getSavedPlayingChannelId() {
        return context.getSharedPreferences("PlayerState", Context.MODE_PRIVATE)
                .getString("PlayingChannelId", null);
    }

    /**
     * Passes false to the channel adapter's positioning call; what the flag changes is decided in
     * ChannelAdapter.
     */
    private void scrollToPlayingChannelOnOpen() {
        channelAdapter.positionPlayingChannelAtTop(false);
    }

    /**
     * Sorts the given list in place and returns the same instance. Ids are compared as integers,
     * so "10" follows "9"; an id that Integer.parseInt cannot read throws NumberFormatException.
     */
    private List<Channel> sortChannelsById(List<Channel> channels) {
        Collections.sort(channels, new Comparator<Channel>() {
            @Override
            public int compare(Channel c1, Channel c2) {
                // Converte o ID para inteiro antes de comparar para garantir a ordem numérica
                int id1 = Integer.parseInt(c1.getLiveTvId());
                int id2 = Integer.parseInt(c2.getLiveTvId());
                return Integer.compare(id1, id2); // Compara como números inteiros
            }
        });
        return channels;
    }

    /**
     * Returns an index into the filtered list, or -1 when the id is null or no category holds the
     * channel. The search checks three tiers in order: the category title saved by the player
     * (PlayingCategory, else LastSelectedCategory), then the first non-aggregate category, then
     * any category.
     */
    public int findCategoryPositionByChannelId(String liveTvId) {
        List<LiveTv> categories = getFilteredCategories();
        if (categories == null || liveTvId == null) return -1;

        // 1) Preferir explicitamente a categoria em reprodução salva pelo player.
        SharedPreferences prefs = context.getSharedPreferences("PlayerState", Context.MODE_PRIVATE);
        String playingCategoryTitle = prefs.getString("PlayingCategory", null);
        if (playingCategoryTitle == null || playingCategoryTitle.trim().isEmpty()) {
            playingCategoryTitle = prefs.getString("LastSelectedCategory", null);
        }
        if (playingCategoryTitle != null && !playingCategoryTitle.trim().isEmpty()) {
            for (int i = 0; i < categories.size(); i++) {
                LiveTv category = categories.get(i);
                if (category == null || category.getTitle() == null) continue;
                // The saved title counts only if that category really contains the channel, so a
                // stale title falls through to the next tier.
                if (category.getTitle().equalsIgnoreCase(playingCategoryTitle) && containsChannel(category, liveTvId)) {
                    return i;
                }
            }
        }

        String allChannelsLabel = context.getString(R.string.all_channels);
        String favoritesLabel = context.getString(R.string.favorites);
        String historyLabel = context.getString(R.string.history);

        // 2) Preferir uma categoria normal que contenha o canal antes das agregadas.
        for (int i = 0; i < categories.size(); i++) {
            LiveTv category = categories.get(i);
            if (category == null || category.getTitle() == null) continue;

            String title = category.getTitle();
            // Aggregate entries are skipped in this pass so a channel maps to its own category
            // rather than to all channels, favorites or history. The adults row is not skipped
            // here.
            if (title.equalsIgnoreCase(allChannelsLabel)
                    || title.equalsIgnoreCase(favoritesLabel)
                    || title.equalsIgnoreCase(historyLabel)) {
                continue;
            }

            if (containsChannel(category, liveTvId)) {
                return i;
            }
        }

        // 3) Fallback: qualquer categoria que contenha o canal.
        for (int i = 0; i < categories.size(); i++) {
            if (containsChannel(categories.get(i), liveTvId)) {
                return i;
            }
        }

        return -1;
    }

    public RecyclerView getCategoriesRecyclerView() {
        return categoriesRecyclerView;
    }

    public Context getContext() {
        return context;
    }

}
