/*
 * Drives the scrollable channel list of a TV player: it turns a list of Channel objects into rows
 * with a number, name, thumbnail, favorite star, playing indicator and the programme now airing,
 * which each row downloads from its XMLTV EPG URL. Two lists work together: `channels` is the full
 * deduplicated set and `filteredChannels` is what is shown, and every row position indexes
 * `filteredChannels`. `updateChannels` fills both lists and sets `isDataLoaded`, and clicks and
 * long clicks are ignored until that happens. D-pad keys move focus with wrap-around and
 * accelerate while held, but only after `setChannelListOpen(true)`. The current channel is tracked
 * both as a position and as a live TV id, and the position is recomputed from the id.
 */
package com.lorvevik.playoneplus.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.SmartSearch;
import com.lorvevik.playoneplus.view.fragments.LiveGuideFragment;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
    private static final int INACTIVITY_TIMEOUT = 3000; // 3 segundos de inatividade

    /**
     * Receives the switch-channel and close-menu callbacks. While it is null, `handleItemClick`
     * does nothing at all, not even saving the player state.
     */
    private OnChannelClickListener onChannelClickListener;

    /**
     * Holds the same list object the constructor received, when one was given, and it is cleared
     * and refilled in place, so the caller's list changes along with it.
     */
    private final List<Channel> channels;
    /**
     * The rows actually displayed; `filter` and `clearSearch` rebuild it from `channels`, and
     * every adapter position refers to this list.
     */
    private List<Channel> filteredChannels;
    private final RecyclerView channelsRecyclerView;
    /**
     * Index into `filteredChannels` of the highlighted row, or -1 when no row is highlighted.
     */
    private int currentChannelPosition;
    /**
     * Compared in `bind` against each row's live TV id to show the playing GIF, so the highlight
     * follows the channel rather than a row index.
     */
    private String currentPlayingChannelId;  // Armazena o ID local do canal atualmente reproduzindo
    /**
     * Live TV ids of favorites; `loadFavoritesAsync` replaces the whole set on the main thread,
     * and a long click adds or removes one id in place.
     */
    private Set<String> favoriteChannelIds = new HashSet<>(); // Lista de IDs dos canais favoritos
    private final ChannelAdapterListener listener;

    private SimpleDateFormat sdf; // Formato para o tempo
    /**
     * Used to debounce clicks: each click cancels anything pending here and reposts its handling
     * 50 ms later.
     */
    private final Handler clickHandler = new Handler(Looper.getMainLooper());
    final Context context;
    private EditText searchInput; // Campo para armazenar o EditText
    /**
     * View that D-pad right jumps to and clicks when it is visible.
     */
    private View rightFocusTarget;
    private Runnable clickRunnable;
    final Handler handler = new Handler(Looper.getMainLooper()); // Handler na thread principal
    private String currentCategoryTitle; // Armazena o título da categoria atual
    /**
     * Set by `updateChannels`; until then, item clicks and long clicks return early.
     */
    private boolean isDataLoaded = false; // Controla se os dados foram totalmente carregados
    /**
     * Row key handling returns false while this is false, so keys pass through to other views.
     */
    private boolean isChannelListOpen = false; // Controla se a lista de canais está visível
    /**
     * One-shot request to position and focus the playing row; `focusCurrentPlayingChannelIfNeeded`
     * clears it when it acts.
     */
    private boolean focusPlayingChannelWhenListOpens = false;
    private boolean isKeyPressed = false;
    /**
     * One client is shared by the EPG requests of every row.
     */
    private OkHttpClient client;
    private boolean isInSearchBox = false; // Controla se o foco está no EditText
    /**
     * While true, `setCurrentPlayingChannelId` only records the position without redrawing or
     * focusing, and keeps the id even when the channel is not in the current list.
     */
    private boolean isNavigatingCategories = false; // Flag para rastrear a navegação por categorias
    /**
     * Plain flag exposed through its getter and setter; the star on each row comes from
     * `favoriteChannelIds` instead.
     */
    private boolean isFavorite;
    private final Handler scrollHandler = new Handler(Looper.getMainLooper());
    /**
     * The repeating step for a held arrow key; `isScrolling` keeps at most one of these running.
     */
    private Runnable scrollRunnable;
    private boolean isScrolling = false;
    private int scrollDelay = 150;
    private boolean isCurrentCategoryAdults = false; // ✅ Flag específica para categoria de adultos
    private final Handler inactivityHandler = new Handler(Looper.getMainLooper());
    private boolean allowCircularNavigation = false;
    /**
     * Kept opposite to `isInCategoryNavigation` by the two `enter...` methods.
     */
    private boolean isInChannelNavigation = false; // Flag para separar navegação de canais
    private boolean isInCategoryNavigation = false; // Flag para separar navegação de categorias
    private boolean isListLoaded = false;

   /**
    * A null list becomes an empty one, and `filteredChannels` starts as a separate copy, so
    * filtering changes which rows are shown without touching the `channels` list itself.
    */
   public ChannelAdapter(
            Context context,
            List<Channel> channels,
            int currentChannelPosition,
            ChannelAdapterListener listener,
            RecyclerView channelsRecyclerView) {

        this.context = context;
        this.channels = channels != null ? channels : new ArrayList<>();
        this.filteredChannels = new ArrayList<>(this.channels); // Inicializa como cópia
        this.currentChannelPosition = currentChannelPosition;
        this.listener = listener;
        this.channelsRecyclerView = channelsRecyclerView;
        this.client = new OkHttpClient();

        setupSearchInputFocusHandler();

    }

    /**
     * Focuses the row at once if its holder is laid out; otherwise it retries once after 30 ms,
     * and if the row is still not laid out it gives up silently.
     */
    private void requestFocusOnPosition(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView != null) {
            holder.itemView.requestFocus();
            return;
        }

        // Adiciona delay de 30ms para esperar a posição ser renderizada
        recyclerView.postDelayed(() -> {
            RecyclerView.ViewHolder delayedHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (delayedHolder != null && delayedHolder.itemView != null) {
                delayedHolder.itemView.requestFocus();
            }
        }, 30);
    }

    private boolean isCurrentCategoryAdults() {
        // A null title means false; otherwise the title is compared, ignoring case, with the
        // localized adults category name.
        return currentCategoryTitle != null && currentCategoryTitle.equalsIgnoreCase(context.getString(R.string.adults_category));
    }
    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        // A position outside the shown list gets placeholder text instead of throwing.
        if (filteredChannels == null || position < 0 || position >= filteredChannels.size()) {
            holder.channelName.setText(context.getString(R.string.loading));
            holder.channelProgram.setText("");
            return;
        }

        Channel channel = filteredChannels.get(position);

        // Faz o bind completo com o thumbnail
        holder.bind(channel, position);

        // Atualiza o estado visual do favorito se necessário
        holder.updateFavoriteIcon(channel);

        // ✅ Destaque de seleção
        if (position == currentChannelPosition) {
            // Selection is set or cleared on every bind because recycled holders keep the state of
            // the row they showed before.
            holder.itemView.setSelected(true);
            holder.itemView.setFocusable(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown rows, so while a search is active this is the number of matches, not
        // the full channel count.
        return filteredChannels.size();
    }

    public void enterChannelNavigation() {
        isInChannelNavigation = true;
        isInCategoryNavigation = false;
    }

    public void enterCategoryNavigation() {
        isInCategoryNavigation = true;
        isInChannelNavigation = false;
    }

    public boolean isInChannelNavigation() {
        return isInChannelNavigation;
    }

    public boolean isInCategoryNavigation() {
        return isInCategoryNavigation;
    }

    /**
     * Reads a JSON array of Channel from the "favorites_prefs" store under the per-API key on a
     * new thread, keeps only their live TV ids, then swaps the set, syncs the rows and runs
     * `onComplete` on the main thread. A missing entry reads as "[]", giving an empty set. If
     * parsing throws, the favorites stay as they were and `onComplete` runs on the worker thread
     * instead.
     */
    public void loadFavoritesAsync(Context context, Runnable onComplete) {
        new Thread(() -> {
            try {
                String prefsKey = getActiveApiKey("favorites");
                SharedPreferences prefs = context.getSharedPreferences("favorites_prefs", Context.MODE_PRIVATE);
                String favoritesJson = prefs.getString(prefsKey, "[]");

                Gson gson = new Gson();
                Type type = new TypeToken<List<Channel>>() {}.getType();
                List<Channel> favoriteList = gson.fromJson(favoritesJson, type);

                Set<String> loadedIds = new HashSet<>();
                if (favoriteList != null) {
                    for (Channel favChannel : favoriteList) {
                        loadedIds.add(favChannel.getLiveTvId());
                    }
                }

                // Volta para a thread principal para sincronizar e chamar o callback
                handler.post(() -> {
                    // The set is replaced only on the main thread, so `bind` and the long-click
                    // toggle never see it half built.
                    favoriteChannelIds = loadedIds;
                    syncFavoritesWithChannels();
                    if (onComplete != null) {
                        onComplete.run();
                    }
                });

            } catch (Exception e) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        }).start();
    }

    /**
     * Appends the active API value to the base name, so "favorites" becomes "favorites_" followed
     * by that value and each backend keeps its own favorites.
     */
    private String getActiveApiKey(String baseKey) {
        return baseKey + "_" + AppConfig.getActiveApi();
    }

    /**
     * Copies favorite membership into the flag on each shown Channel, then redraws every row.
     * Channels hidden by a filter keep their previous flag.
     */
    public void syncFavoritesWithChannels() {
        for (Channel channel : filteredChannels) {
            boolean isFav = favoriteChannelIds.contains(channel.getLiveTvId());
            channel.setFavorite(isFav); // ✅ atualiza o campo no objeto
        }
        notifyDataSetChanged();
    }

        /**
         * One row of the list; it keeps its in-flight EPG call so a rebind can cancel the previous
         * row's request.
         */
        public class ChannelViewHolder extends RecyclerView.ViewHolder {
        boolean isFocused;
        TextView channelId, channelName, channelProgram;
        Call currentEpgCall;
        ImageView channelThumbnail, playIcon, favoriteIcon;

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);

            // Being focusable in touch mode lets the row take focus from both the D-pad and touch.
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);

            playIcon = itemView.findViewById(R.id.play_icon);
            channelThumbnail = itemView.findViewById(R.id.channel_thumbnail);
            channelId = itemView.findViewById(R.id.channel_id);
            channelName = itemView.findViewById(R.id.channel_name);
            channelProgram = itemView.findViewById(R.id.channel_program);

            favoriteIcon = itemView.findViewById(R.id.favorite_icon);

            itemView.setBackgroundResource(R.drawable.selector_item_bg_canal);

            itemView.setOnClickListener(this::handleItemClickNavigation);
            itemView.setOnFocusChangeListener(this::handleItemFocusChange);
            itemView.setOnLongClickListener(this::handleLongClick);
            itemView.setOnKeyListener((v, keyCode, event) -> handleKey(itemView, v, keyCode, event));
        }

        private void startInactivityTimer() {
        }

        private void stopInactivityTimer() {
        }

        /**
         * Handles keys on a row, but only while the list is open. Right jumps to
         * `rightFocusTarget`. The first press of up or down moves one row with wrap-around; if the
         * key is held, repeat events start an accelerating scroll runnable, and releasing the key
         * stops it.
         */
        private boolean handleKey(View itemView, View v, int keyCode, KeyEvent event) {
            if (!ChannelAdapter.this.isChannelListOpen) return false;

            // Procura o RecyclerView pai a partir do itemView
            ViewParent parent = itemView.getParent();
            while (parent != null && !(parent instanceof RecyclerView)) {
                parent = parent.getParent();
            }

            if (!(parent instanceof RecyclerView)) {
                DebugLog.e("KEY_EVENT", "❌ itemView não pertence a um RecyclerView.");
                return false;
            }

            RecyclerView recyclerView = (RecyclerView) parent;
            if (recyclerView == null) return false;

            int totalItems = ChannelAdapter.this.getItemCount();
            // An empty list returns false, so the keys fall through to other handlers.
            if (totalItems == 0) return false;

            // Direita → move o foco para o alvo à direita
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Right is consumed only when the target exists and is visible; otherwise control
                // reaches the final `return false`.
                if (ChannelAdapter.this.rightFocusTarget != null && ChannelAdapter.this.rightFocusTarget.getVisibility() == View.VISIBLE) {
                    ChannelAdapter.this.rightFocusTarget.requestFocus();
                    ChannelAdapter.this.rightFocusTarget.performClick();
                    return true;
                }
            }

            // Início da rolagem individual com seta
            if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return false;

                    // Wraps around with modulo; with 10 rows, down from 9 gives (9+1)%10 = 0 and
                    // up from 0 gives (0-1+10)%10 = 9.
                    if (event.getRepeatCount() == 0) {
                        int newPos = (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                                ? (pos + 1) % totalItems
                                : (pos - 1 + totalItems) % totalItems;

                        ChannelAdapter.this.centerAndFocusPosition(recyclerView, newPos, itemView);
                        return true;
                    }

                    // Repeat events that arrive while a scroll runnable is already running are
                    // consumed without starting another one.
                    if (!ChannelAdapter.this.isScrolling) {
                        ChannelAdapter.this.isScrolling = true;
                        ChannelAdapter.this.scrollRunnable = new Runnable() {
                            // The runnable keeps its own position, starting from this row's
                            // position at the time the key repeat began and advancing on every
                            // step, independent of which view holds focus.
                            int pos = getAdapterPosition();
                            int scrollSpeed = 300; // velocidade inicial (ms)
                            final int minSpeed = 50; // velocidade máxima
                            final int accelerationStep = 20; // redução por ciclo

                            @Override
                            public void run() {
                                if (!isScrolling) return;

                                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                    pos = (pos + 1) % totalItems;
                                } else {
                                    pos = (pos - 1 + totalItems) % totalItems;
                                }

                                ChannelAdapter.this.centerAndFocusPosition(recyclerView, pos, itemView);
                                // The delay shrinks by 20 ms per step: 280, 260, ... 60, then
                                // stays at 50 from the thirteenth step, because 300 - 13·20 = 40
                                // is clamped to 50.
                                scrollSpeed = Math.max(minSpeed, scrollSpeed - accelerationStep);
                                ChannelAdapter.this.scrollHandler.postDelayed(this, scrollSpeed);
                            }
                        };
                        ChannelAdapter.this.scrollHandler.post(ChannelAdapter.this.scrollRunnable);
                    }
                    return true;
                }

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Releasing the key removes the pending step and clears the flag, so the next
                    // press starts again at 300 ms.
                    ChannelAdapter.this.scrollHandler.removeCallbacks(ChannelAdapter.this.scrollRunnable);
                    ChannelAdapter.this.isScrolling = false;
                    return true;
                }
            }

            return false;

        }

        /**
         * Toggles favorite status for this row's channel, but only once data is loaded, the
         * position is valid and a listener exists. It updates the id set, the model flag and this
         * row's star, then reports the new state to the listener.
         */
        private boolean handleLongClick(View v) {
        if (!ChannelAdapter.this.isDataLoaded) return false;

        int currentPosition = getAdapterPosition();
        if (currentPosition == RecyclerView.NO_POSITION || currentPosition < 0 || currentPosition >= ChannelAdapter.this.filteredChannels.size()) {
            return false;
        }

        if (ChannelAdapter.this.listener == null) return false;

        // ⚙️ Recupera o canal da posição atual
        Channel longClickedChannel = ChannelAdapter.this.filteredChannels.get(currentPosition);
        // Holds the new state: true means the channel is being added to favorites.
        boolean isFavorite = !ChannelAdapter.this.isFavorite(longClickedChannel);

        if (isFavorite) {
            ChannelAdapter.this.favoriteChannelIds.add(longClickedChannel.getLiveTvId());
            longClickedChannel.setFavorite(true); // ✅ atualiza o modelo
        } else {
            ChannelAdapter.this.favoriteChannelIds.remove(longClickedChannel.getLiveTvId());
            longClickedChannel.setFavorite(false); // ✅ atualiza o modelo
        }

        // 🔧 Atualiza o ícone da estrela no canal longClicado
        updateFavoriteIcon(longClickedChannel);

        // Notifica o listener
        ChannelAdapter.this.listener.onUpdateFavorites(longClickedChannel, isFavorite);
        return true;
    }

        // Processa o clique: se for o canal atual fecha o menu, senão troca de canal
        private void handleItemClick() {
            // Runs 50 ms after a click, from the debounce handler, and rechecks the position
            // because the list may have changed in that time.
            int clickedPosition = getAdapterPosition();

            if (clickedPosition == RecyclerView.NO_POSITION || clickedPosition < 0 || clickedPosition >= filteredChannels.size()) return;

            if (onChannelClickListener != null) {

                    Channel clickedChannel = filteredChannels.get(clickedPosition);
                    // A paid channel the account may not watch is refused as in the live guide.
                    if (clickedPosition != currentChannelPosition && !LiveGuideFragment.paidContentAllowed(context, clickedChannel.getIsPaid())) return;

                    // Salva o ID do canal atual (padrão para recuperar a posição)
                    ChannelAdapter.this.currentPlayingChannelId = clickedChannel.getLiveTvId();
                    SharedPreferences prefs = context.getSharedPreferences("PlayerState", Context.MODE_PRIVATE);
                    prefs.edit()
                            .putString("PlayingChannelId", clickedChannel.getLiveTvId())
                            .apply();

                    // 🔥 SALVA a categoria selecionada
                    saveLastSelectedCategoryTitle();

                    // When hosted by PlayerActivity, focus is taken off the category list so it
                    // does not keep the focus highlight after a channel is picked.
                    if (context instanceof PlayerActivity) {
                        View categoriesRecyclerView = ((PlayerActivity) context).getCategoriesRecyclerView();
                        if (categoriesRecyclerView != null) {
                            categoriesRecyclerView.clearFocus();
                        }
                    }

                    // Clicking the current row only closes the menu; any other row moves the
                    // highlight, switches the channel and records it in history.
                    if (clickedPosition == currentChannelPosition) {
                        onChannelClickListener.onChannelSelected(); // Fecha o menu
                    } else {
                        setCurrentChannelPosition(clickedPosition);
                        onChannelClickListener.onChannelClick(clickedChannel);
                        if (listener != null) {
                            listener.onUpdateHistory(clickedChannel); // Só atualiza o histórico

                        }
                    }
                    // Every accepted click empties the search field, whether it closed the menu or
                    // switched channels.
                    ChannelAdapter.this.clearSearchText();

            }
        }

        // Marca a navegação nos canais e agenda o processamento do clique
        private void handleItemClickNavigation(View v) {
        // The navigation mode is recorded even before data is loaded.
        ChannelAdapter.this.enterChannelNavigation(); // ✅ grava que está navegando nos canais
        if (!ChannelAdapter.this.isDataLoaded) return;

        // Clearing every pending message means that clicks within 50 ms of each other yield only
        // the last one.
        ChannelAdapter.this.clickHandler.removeCallbacksAndMessages(null); // Remove cliques anteriores
        ChannelAdapter.this.clickRunnable = this::handleItemClick;
        ChannelAdapter.this.clickHandler.postDelayed(ChannelAdapter.this.clickRunnable, 50);
    }

        private void handleItemFocusChange(View v, boolean focused) {
        // Focus styling is applied by hand; `setSelected` on the two TextViews starts and stops
        // their marquee scrolling.
        this.isFocused = focused;

        if (focused) {
            // ✅ Aplica o foco visual manual
            v.setBackgroundResource(R.drawable.selector_item_bg_canal); // Fundo com borda
            v.setElevation(10f); // Eleva o item para destacar
            // Ativa marquee nos TextViews
            channelName.setSelected(true);
            channelProgram.setSelected(true);
        } else {
            // ❌ Remove o efeito visual
            v.setBackgroundResource(0); // Remove fundo
            v.setElevation(0f); // Remove elevação
            // Desativa marquee
            channelName.setSelected(false);
            channelProgram.setSelected(false);
        }
    }

        /**
         * Fills the row: the thumbnail via Glide with the app icon as placeholder and error image,
         * the number and name, a reset progress bar, then an asynchronous EPG lookup for the
         * current programme. Last, it sets the playing highlight and the favorite star.
         */
        public void bind(Channel channel, int position) {
        // Carrega a imagem do canal com Glide
        Glide.with(context)
                .load(channel.getThumbnailUrl())
                .error(R.drawable.app_icon_your_company)
                .placeholder(R.drawable.app_icon_your_company)
                .into(channelThumbnail);

        channelId.setText(String.valueOf(channel.getNumber())); // Número do canal
        channelName.setText(channel.getTvName()); // Nome do canal
        channelProgram.setText(context.getString(R.string.loading)); // Mensagem padrão

        // Reseta a barra de progresso
        ProgressBar channelProgress = itemView.findViewById(R.id.channel_progress);
        if (channelProgress != null) {
            channelProgress.setProgress(0);
        }

        // Cancela qualquer requisição EPG anterior
        if (currentEpgCall != null && !currentEpgCall.isCanceled()) {
            currentEpgCall.cancel();
        }

        // Verifica se há um URL de EPG válido
        String epgUrl = channel.getEpg();
        // A null or empty EPG URL shows "unavailable" and makes no request.
        if (epgUrl == null || epgUrl.isEmpty()) {
            channelProgram.setText(context.getString(R.string.info_unavailable));
        } else {
            Request epgRequest = new Request.Builder().url(epgUrl).build();
            currentEpgCall = ChannelAdapter.this.client.newCall(epgRequest);

            currentEpgCall.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // A cancelled call returns here so a recycled row is not reset to the loading
                    // text.
                    if (call.isCanceled()) return;
                    // OkHttp callbacks run off the main thread, so every view change is posted to
                    // `handler`.
                    handler.post(() -> channelProgram.setText(context.getString(R.string.loading)));
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (!response.isSuccessful() || response.body() == null) {
                        response.close();
                        handler.post(() -> channelProgram.setText(context.getString(R.string.loading)));
                        return;
                    }

                    // Try-with-resources closes the body after it has been read into a string.
                    try (ResponseBody responseBody = response.body()) {
                        String xmlData = responseBody.string();

                        try {
                            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                            parser.setInput(new StringReader(xmlData));

                            int eventType = parser.getEventType();
                            boolean isProgramFound = false;
                            String currentProgram = "";
                            Date programStart, programEnd;
                            Date now = new Date(); // Data/hora atual

                            // Formato de data usado pelo XMLTV
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                            // Scans the `programme` elements in document order and stops at the
                            // first one whose start to stop range contains the current time.
                            while (eventType != XmlPullParser.END_DOCUMENT && !isProgramFound) {
                                if (eventType == XmlPullParser.START_TAG && "programme".equalsIgnoreCase(parser.getName())) {
                                    programStart = sdf.parse(parser.getAttributeValue(null, "start"));
                                    String stopValue = parser.getAttributeValue(null, "stop");
                                    // Without a `stop` attribute the end equals the start, so such
                                    // a programme matches only if the current time equals its
                                    // start to the millisecond.
                                    programEnd = stopValue != null ? sdf.parse(stopValue) : programStart;

                                    // Verifica se a hora atual está dentro do intervalo do programa
                                    if (now.before(programStart) || now.after(programEnd)) {
                                        eventType = parser.next();
                                        continue; // Pula para o próximo programa
                                    }

                                    // Lê o título do programa atual (até o fim do elemento)
                                    while (true) {
                                        if (eventType == XmlPullParser.START_TAG && "title".equalsIgnoreCase(parser.getName())) {
                                            currentProgram = parser.nextText();
                                            isProgramFound = true;
                                            break;
                                        } else if (eventType == XmlPullParser.END_TAG && "programme".equals(parser.getName())) {
                                            isProgramFound = true;
                                            break;
                                        }
                                        eventType = parser.next();
                                    }

                                    // Calcula o progresso do programa
                                    long startMillis = programStart.getTime();
                                    long endMillis = programEnd.getTime();
                                    long currentMillis = now.getTime();
                                    // Percentage elapsed; for a 60-minute programme 15 minutes in,
                                    // 15·60000·100 / 3600000 = 25.
                                    int progress = (int) ((currentMillis - startMillis) * 100 / (endMillis - startMillis));

                                    String finalProgram = currentProgram.isEmpty() ? context.getString(R.string.info_unavailable) : currentProgram;
                                    handler.post(() -> {
                                        channelProgram.setText(finalProgram);
                                        channelProgress.setProgress(progress);
                                    });
                                    // Returning here skips the "not available now" branch below.
                                    return;
                                }
                                eventType = parser.next();
                            }

                            // Reached when no programme covers the current time.
                            if (!isProgramFound) {
                                handler.post(() -> channelProgram.setText(context.getString(R.string.info_unavailable_now)));
                            }

                        } catch (Exception e) {
                            // Any parse failure, including a bad date, puts the row back to the
                            // loading text.
                            handler.post(() -> channelProgram.setText(context.getString(R.string.loading)));
                        }
                    }
                }

            });

        }
            // `getLiveTvId()` must be non-null here; the playing row gets the animated GIF and
            // every other row hides the icon.
            if (channel.getLiveTvId().equals(currentPlayingChannelId)) {
                // Destaca o canal atual com fundo e ícone
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.fui_transparent));

                // Usa Glide para exibir o GIF animado
                Glide.with(context)
                        .asGif()  // Garante que seja carregado como GIF
                        .load(R.drawable.playcanal)  // ID do recurso do GIF
                        .into(playIcon);

                playIcon.setVisibility(View.VISIBLE);
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                playIcon.setVisibility(View.GONE);
            }
        updateFavoriteIcon(channel); // Atualiza o ícone de favorito
    }

        /**
         * Favorites show a red heart; for all other channels the icon is hidden.
         */
        private void updateFavoriteIcon(Channel channel) {
            if (ChannelAdapter.this.favoriteChannelIds.contains(channel.getLiveTvId())) {
                favoriteIcon.setImageResource(R.drawable.ic_favorite_red);
                favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                favoriteIcon.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                favoriteIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Host callbacks; this adapter calls `onUpdateHistory` after a channel switch and
     * `onUpdateFavorites` after a long-click toggle.
     */
    public interface ChannelAdapterListener {
        void onShowCategoriesList();
        void onUpdateHistory(Channel channel);
         void onUpdateFavorites(Channel channel, boolean isFavorite); // Atualiza favoritos

    }

    /**
     * Replaces the data. A null list clears both lists and marks data as not loaded. Otherwise it
     * removes duplicate ids, sorts by number, diffs against the old list, replaces both lists,
     * syncs favorites, optionally sets the playing id, dispatches the diff, marks the data loaded
     * and focuses the playing row if that was requested.
     */
    public void updateChannels(List<Channel> newChannels, String currentChannelId) {
        if (newChannels == null) {
            channels.clear();
            filteredChannels.clear();
            isDataLoaded = false;
            notifyDataSetChanged();
            return;
        }

        HashSet<String> seenIds = new HashSet<>();
        List<Channel> filteredChannels = new ArrayList<>();

        for (Channel channel : newChannels) {
            // `add` returns false for an id already seen, so for ids A, B, A only the first A and
            // B are kept.
            if (seenIds.add(channel.getLiveTvId())) {
                filteredChannels.add(channel);
            }
        }

        // `List.sort` is stable, so channels with the same number keep their incoming order.
        filteredChannels.sort((c1, c2) -> Integer.compare(c1.getNumber(), c2.getNumber()));

        // The diff must be computed before `channels` is cleared, because its callbacks read the
        // old list by index.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return channels.size();
            }

            @Override
            public int getNewListSize() {
                return filteredChannels.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return channels.get(oldItemPosition).getLiveTvId()
                        .equals(filteredChannels.get(newItemPosition).getLiveTvId());
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return channels.get(oldItemPosition).equals(filteredChannels.get(newItemPosition));
            }
        });

        channels.clear();
        channels.addAll(filteredChannels);

        // The local list shadows the field, so the field is reached through `ChannelAdapter.this`.
        ChannelAdapter.this.filteredChannels.clear();
        ChannelAdapter.this.filteredChannels.addAll(filteredChannels);

        syncFavoritesWithChannels();

        // A null id leaves the previously recorded playing id unchanged.
        if (currentChannelId != null) {
            setCurrentPlayingChannelId(currentChannelId);
        }

        diffResult.dispatchUpdatesTo(this);
        isDataLoaded = true;
        focusCurrentPlayingChannelIfNeeded();
    }

    /**
     * Looks for the channel in the full list by comparing ids parsed as numbers, skipping ids that
     * are not numeric. It takes the position from the shown list, so a channel hidden by a filter
     * gets -1 and loses the highlight but is still passed to `onChannelClick`.
     */
    public void simulateChannelClickById(long channelId) {
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            try {
                long itemChannelId = Long.parseLong(channel.getLiveTvId());
                if (itemChannelId == channelId) {
                    setCurrentChannelPosition(findPositionById(channel.getLiveTvId())); // define como posição atual

                    if (onChannelClickListener != null) {
                        onChannelClickListener.onChannelClick(channel);
                    }
                    break;
                }
            } catch (NumberFormatException ignored) {
                // Ignora canais com ID inválido
            }
        }
    }

    /**
     * Appends to both lists with no deduplication or sorting and announces only the new range,
     * which starts at the previous shown size.
     */
    public void addChannels(List<Channel> newChannels) {

        int initialSize = filteredChannels.size();
        channels.addAll(newChannels);
        filteredChannels.addAll(newChannels);
        notifyItemRangeInserted(initialSize, newChannels.size());
    }

    public String getCurrentCategoryTitle() {
        return currentCategoryTitle;
    }
    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }


    public String getCurrentPlayingChannelId() {
        return currentPlayingChannelId;
    }

    /**
     * Finds the first shown row with this id. Outside category navigation it moves the highlight
     * through `setCurrentChannelPosition`; during category navigation it only stores the index.
     */
    public void setCurrentPlayingChannelId(String channelId) {
        this.currentPlayingChannelId = channelId;

        for (int i = 0; i < filteredChannels.size(); i++) {
            Channel channel = filteredChannels.get(i);
            if (channel != null && channelId != null && channelId.equals(channel.getLiveTvId())) {
                if (!isNavigatingCategories) {
                    // ✅ Só chama a lógica de destaque e clique se estiver navegando nos canais reais
                    setCurrentChannelPosition(i);
                } else {
                    // ✅ Durante navegação de categorias, apenas registra a posição (sem clicar)
                    currentChannelPosition = i;
                }
                return;
            }
        }

        // Canal não encontrado
        currentChannelPosition = -1;
        if (!isNavigatingCategories) {
            this.currentPlayingChannelId = null;
        }
        notifyDataSetChanged();
    }

    public void scrollToPlayingChannel() {
        focusPlayingChannelOnOpen();
    }

    /**
     * Arms the one-shot flag; it acts at once only if the list is already open, otherwise the next
     * data load or position change picks it up.
     */
    public void focusPlayingChannelOnOpen() {
        focusPlayingChannelWhenListOpens = true;
        focusCurrentPlayingChannelIfNeeded();
    }

    public void setNavigatingCategories(boolean isNavigating) {
        isNavigatingCategories = isNavigating;
    }

    public void setIsCurrentCategoryAdults(boolean isCurrentCategoryAdults) {
        this.isCurrentCategoryAdults = isCurrentCategoryAdults;
    }

    /**
     * A valid position updates the id and the highlight; any other value, -1 included, clears both
     * and redraws only the old row.
     */
    public void setCurrentChannelPosition(int newPosition) {
        if (newPosition >= 0 && newPosition < filteredChannels.size()) {
            int oldPosition = currentChannelPosition;
            currentChannelPosition = newPosition;
            currentPlayingChannelId = filteredChannels.get(currentChannelPosition).getLiveTvId();
            // The redraw runs on a later main-loop pass and reads `currentChannelPosition` at that
            // time, so if another call happens before then, the later position is the one redrawn
            // and focused.
            handler.post(() -> {
                        // Notifica apenas as posições atualizadas
                        if (oldPosition >= 0 && oldPosition < filteredChannels.size()) {
                            notifyItemChanged(oldPosition);
                        }
                        notifyItemChanged(currentChannelPosition);
                        focusCurrentPlayingChannelIfNeeded();
                       });

        } else {
            // Se a posição for inválida, remove o destaque
            int oldPosition = currentChannelPosition;
            currentChannelPosition = -1;
            currentPlayingChannelId = null;
            if (oldPosition >= 0) {
                notifyItemChanged(oldPosition); // Remove destaque
            }
        }
    }
    public void setInSearchBox(boolean inSearchBox) {
        this.isInSearchBox = inSearchBox;
    }
    public boolean isInSearchBox() {
        return isInSearchBox;
    }

    public void setRightFocusTarget(View target) {
        this.rightFocusTarget = target;
    }

    /**
     * Opening the list arms the focus-on-open request; closing it cancels any held-key scroll and
     * clears `isScrolling`.
     */
    public void setChannelListOpen(boolean isOpen) {
        isChannelListOpen = isOpen;
        focusPlayingChannelWhenListOpens = isOpen;

        if (!isOpen) {
            scrollHandler.removeCallbacksAndMessages(null);
            isScrolling = false;
        }

    }

    public boolean isChannelListOpen() {
        return isChannelListOpen;
    }

    public void setOnChannelClickListener(OnChannelClickListener listener) {
        this.onChannelClickListener = listener;
    }

    public int getCurrentChannelPosition() {
        return currentChannelPosition;
    }

    // Interface para notificar cliques nos canais
    public interface OnChannelClickListener {
        void onChannelClick(Channel channel);
        void onChannelSelected();
    }


    // Setter para atualizar o título da categoria atual
    public void setCurrentCategoryTitle(String categoryTitle) {
        this.currentCategoryTitle = categoryTitle;
    }

    /**
     * Scrolls the target row near the center and then focuses it after 20 ms; if it is still not
     * laid out, `requestFocusOnPosition` tries once more 30 ms later.
     */
    private void centerAndFocusPosition(RecyclerView recyclerView, int position, View lockedView) {
        if (recyclerView == null || position < 0) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            centerAdapterPosition((LinearLayoutManager) layoutManager, position, lockedView);
        } else {
            recyclerView.scrollToPosition(position);
        }

        recyclerView.postDelayed(() -> requestFocusOnPosition(recyclerView, position), 20);
    }

    /**
     * Computes the top offset of the target row so that it sits centered but never leaves blank
     * space above the first row or below the last. The row height comes from `lockedView`, or else
     * from the first visible child.
     */
    private void centerAdapterPosition(LinearLayoutManager layoutManager, int position, View lockedView) {
        if (channelsRecyclerView == null || layoutManager == null || position < 0) {
            return;
        }

        int recyclerHeight = channelsRecyclerView.getHeight();
        int itemHeight = lockedView != null ? lockedView.getHeight() : 0;
        if (itemHeight <= 0 && channelsRecyclerView.getChildCount() > 0) {
            View reference = channelsRecyclerView.getChildAt(0);
            if (reference != null) {
                itemHeight = reference.getHeight();
            }
        }

        // Before layout has measured anything, it falls back to placing the row at the top.
        if (recyclerHeight <= 0 || itemHeight <= 0) {
            layoutManager.scrollToPositionWithOffset(position, 0);
            return;
        }

        int centeredOffset = Math.max(0, (recyclerHeight - itemHeight) / 2);
        int itemCount = filteredChannels != null ? filteredChannels.size() : getItemCount();
        int minimumTopOffset = Math.max(0, position * itemHeight);
        int maximumTopOffset = Math.max(0, recyclerHeight - (Math.max(1, itemCount - position) * itemHeight));
        // With a 1000 px list, 100 px rows and 50 items: position 1 gives min(450, 100) = 100, so
        // row 0 stays above it; position 48 gives max(450, 800) = 800, so the last two rows end at
        // the bottom; position 25 stays centered at 450.
        int targetOffset = Math.max(Math.min(centeredOffset, minimumTopOffset), maximumTopOffset);

        layoutManager.scrollToPositionWithOffset(position, targetOffset);
    }

    private void focusCurrentPlayingChannelIfNeeded() {
        // Acts only when the list is open and a focus was requested, and clears the request first
        // so it runs once.
        if (!isChannelListOpen || !focusPlayingChannelWhenListOpens) {
            return;
        }

        focusPlayingChannelWhenListOpens = false;
        positionCurrentChannelAtTop(true);
    }

    public void scrollPlayingChannelToTop(boolean delayedForTv) {
        positionCurrentChannelAtTop(delayedForTv);
    }

    public void positionPlayingChannelAtTop(boolean delayedForTv) {
        positionCurrentChannelAtTop(delayedForTv);
    }

    /**
     * Despite its name, it centers the current row using the same clamping as
     * `centerAdapterPosition`, using row 0 when no position is valid, and optionally focuses it
     * afterwards. The list is made focusable first so its children can receive focus.
     */
    private void positionCurrentChannelAtTop(boolean delayedForTv) {
        if (channelsRecyclerView == null || filteredChannels == null || filteredChannels.isEmpty()) {
            return;
        }

        int targetPosition = currentChannelPosition;
        if (targetPosition < 0 || targetPosition >= filteredChannels.size()) {
            targetPosition = 0;
        }

        channelsRecyclerView.setFocusable(true);
        channelsRecyclerView.setFocusableInTouchMode(true);
        channelsRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        final int finalTargetPosition = targetPosition;

        channelsRecyclerView.post(() -> {
            RecyclerView.LayoutManager layoutManager = channelsRecyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                centerAdapterPosition((LinearLayoutManager) layoutManager, finalTargetPosition, null);
            } else {
                channelsRecyclerView.scrollToPosition(finalTargetPosition);
            }

            if (delayedForTv) {
                // Waits 250 ms on API 25 and below and 100 ms on newer versions before focusing
                // the row.
                long delay = android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 ? 250 : 100;
                channelsRecyclerView.postDelayed(() -> focusItemView(finalTargetPosition), delay);
            }
        });
    }

    /**
     * Focuses the row only if it is laid out by now; unlike `requestFocusOnPosition`, there is no
     * retry.
     */
    private void focusItemView(int position) {
        RecyclerView.ViewHolder holder = channelsRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView != null) {
            holder.itemView.setFocusable(true);
            holder.itemView.setFocusableInTouchMode(true);
            holder.itemView.requestFocus();
        }
    }

    /**
     * Shows a long custom-layout toast at the bottom start, unless the search box has focus. The
     * vertical offset comes from a different dimension resource from API 30 on. Any failure, such
     * as a missing resource, is swallowed.
     */
    private void showInactivityMessage() {
        if (isInSearchBox) return;

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.list_item_footer, null);

            TextView toastMessage = layout.findViewById(R.id.toast_message);
            toastMessage.setText(context.getString(R.string.inactivity_message));

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);

            int yOffset = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    ? (int) context.getResources().getDimension(R.dimen.y_offset_android11_up)
                    : (int) context.getResources().getDimension(R.dimen.y_offset_android10);

            toast.setGravity(Gravity.BOTTOM | Gravity.START, 0, yOffset);
            toast.show();
        } catch (Exception ignored) {
            // fallback se dimens não forem encontradas
        }
    }

    public void setSearchInput(EditText searchEditText) {
        this.searchInput = searchEditText;
    }

    private void setupSearchInputFocusHandler() {
        // Does nothing while no search field has been set.
        if (searchInput == null) return;

        // Consome as setas para cima/baixo no campo de busca
        searchInput.setOnKeyListener((v, keyCode, event) -> {
            // Consumes only the key-down of up and down on the field, so those arrows do not move
            // focus out of it.
            return event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_UP);
        });
    }

    public void resetSearch() {
        // Empties the field first and then restores the full list into the shown rows.
        clearSearchText();
        clearSearch();
    }

    /**
     * Stores the same title under two keys in the "PlayerState" preferences; nothing is saved when
     * the title is null.
     */
    private void saveLastSelectedCategoryTitle() {
        if (context != null && currentCategoryTitle != null) {
            SharedPreferences prefs = context.getSharedPreferences("PlayerState", Context.MODE_PRIVATE);
            prefs.edit()
                    .putString("LastSelectedCategory", currentCategoryTitle)
                    .putString("PlayingCategory", currentCategoryTitle) // ← garante fallback
                    .apply();
        }
    }

    private boolean isFavorite(Channel channel) {
        return favoriteChannelIds.contains(channel.getLiveTvId());
    }

    public void clearSearch() {
        // Restores every channel to the shown list and redraws all rows.
        filteredChannels.clear();
        filteredChannels.addAll(channels);
        notifyDataSetChanged();
    }

    /**
     * An empty query shows everything; otherwise only non-null channels whose name passes
     * `SmartSearch.matches` remain. `currentChannelPosition` is not recomputed here.
     */
    public void filter(String query) {
        filteredChannels.clear();

        if (query.isEmpty()) {
            filteredChannels.addAll(channels);
        } else {
            for (Channel channel : channels) {
                if (channel != null && SmartSearch.matches(channel.getTvName(), query)) {
                    filteredChannels.add(channel);

                }
            }
        }

        notifyDataSetChanged();
    }


    public void clearSearchText() {
        if (searchInput != null) {
            searchInput.setText("");
        }
    }
    
    public List<Channel> getFilteredChannels() {
        // Returns the live list itself, so callers that change it alter the shown rows without any
        // notify call.
        return filteredChannels;
    }

    /**
     * Returns the first shown index with this id, or -1 when the id is null or absent.
     */
    public int findPositionById(String channelId) {
        if (channelId == null || filteredChannels == null) return -1;
        for (int i = 0; i < filteredChannels.size(); i++) {
            Channel ch = filteredChannels.get(i);
            if (ch != null && channelId.equals(ch.getLiveTvId())) {
                return i;
            }
        }
        return -1;
    }
}
