/*
 * Backs a focusable RecyclerView of live channels, where each row shows the channel number, name,
 * logo and the programme on air now. Titles from LiveEpgNowRepository are kept in epgTitles by
 * live TV id. They are loaded when a row gains focus, and also by a preload chain that submit
 * starts after 2800 ms, stepping one channel every 180 ms. A generation counter stops chains that
 * have gone stale. The playing marker and late titles are updated through partial "playing" and
 * "epg" payloads, and D-pad keys become Listener calls.
 */
package com.lorvevik.playoneplus.view.live;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveChannelListAdapter extends RecyclerView.Adapter<LiveChannelListAdapter.Holder> {

    private final List<Channel> items = new ArrayList<>();
    /**
     * An absent key means the title has not been loaded yet, and an empty value means it was
     * looked up and nothing was found.
     */
    private final Map<String, String> epgTitles = new HashMap<>();
    /**
     * This handler is bound to the main looper, so preload steps run on the UI thread and only the
     * network fetch leaves it.
     */
    private final Handler backgroundHandler = new Handler(Looper.getMainLooper());
    /**
     * submit and cancelBackgroundPreload increment this counter. A step carries the value from
     * when its chain began and stops once the counter has moved past it.
     */
    private int preloadGeneration = 0;

    private final Listener listener;
    private String playingId = "";

    public interface Listener {
        void onFocused(Channel item, View row);
        void onTuneRequested(Channel item);
        void onRightRequested();
        void onLeftRequested();
        void onWrapToFirstRequested();
        void onWrapToLastRequested();
        void onListInteraction();
    }

    public LiveChannelListAdapter(Listener listener) {
        this.listener = listener;
        // getItemId supplies the stable ids.
        setHasStableIds(true);
    }

    // Passo seguinte do pré-carregamento agendado.
    public static void continuePreload(LiveChannelListAdapter adapter, int index, int generation) {
        adapter.preloadNext(index + 1, generation);
    }

    // Início do pré-carregamento agendado após submit().
    public static void startPreload(LiveChannelListAdapter adapter, int generation) {
        adapter.preloadNext(0, generation);
    }

    public Channel getItemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Removes queued preload steps, and the counter bump makes any step still carrying the old
     * generation return without doing anything.
     */
    public void cancelBackgroundPreload() {
        preloadGeneration++;
        backgroundHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public long getItemId(int position) {
        // A numeric live TV id becomes the item id, e.g. "1042" gives 1042. A null channel, a null
        // id or a non-numeric id falls back to the position.
        try {return Long.parseLong(items.get(position).getLiveTvId());}
        catch (Throwable ignore) {return position;}
    }

    public int indexOfId(String id) {
        if (id == null) return -1;

        for (int i = 0; i < items.size(); i++) {
            Channel item = items.get(i);
            if (item != null && id.equals(item.getLiveTvId())) return i;
        }
        return -1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_channel_compact, parent, false);
        return new Holder(v);
    }

    public void setPlayingId(String id) {
        String next = id != null ? id : "";
        if (next.equals(playingId)) return;

        String oldPlayingId = playingId;
        playingId = next;

        int oldIndex = indexOfId(oldPlayingId);
        int newIndex = indexOfId(playingId);
        // Only the row losing the marker and the row gaining it are rebound, with the "playing"
        // payload. For example, moving from the channel at row 2 to the one at row 7 notifies rows
        // 2 and 7.
        if (oldIndex >= 0) notifyItemChanged(oldIndex, "playing");
        if (newIndex >= 0) notifyItemChanged(newIndex, "playing");
    }

    public void submit(List<Channel> list) {
        // Any running chain is invalidated before the list is replaced, because its indexes refer
        // to the old items.
        preloadGeneration++;
        backgroundHandler.removeCallbacksAndMessages(null);
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
        int generation = preloadGeneration;
        backgroundHandler.postDelayed(() -> startPreload(this, generation), 2800L);
    }

    private void loadEpg(Channel item, Holder holder) {
        if (item == null) return;

        final String key = item.getLiveTvId();
        // Any cached entry, even an empty one, avoids a new request; when a holder is given, its
        // text is set at once.
        if (key != null && epgTitles.containsKey(key)) {
            String cached = epgTitles.get(key);
            if (holder != null) {
                holder.epg.setText(cached == null || cached.isEmpty() ? "Programação não disponível" : cached);
            }
            return;
        }

        // The holder is null when the preload calls this. The callback comes on the main thread
        // after a fetch, or runs synchronously for a repository cache hit or an empty EPG URL.
        LiveEpgNowRepository.getNow(item.getEpg(), title -> {
            title = title == null ? "" : title.trim();
            // Empty titles are stored too, so the next focus or preload pass finds them in the
            // cache.
            if (key != null) epgTitles.put(key, title);

            // The holder may have been recycled or bound to another channel while the request ran,
            // so this id check stops a late title from reaching the wrong row.
            if (holder != null && key != null && key.equals(holder.boundChannelId)) {
                holder.epg.setText(title.isEmpty() ? "Programação não disponível" : title);
                return;
            }

            // Otherwise the row is refreshed through the "epg" payload; a channel with a null id
            // gets -1 here and is never refreshed.
            int position = indexOfId(key);
            if (position >= 0) {
                notifyItemChanged(position, "epg");
            }
        });
    }

    private void preloadNext(int index, int generation) {
        // A newer generation or the end of the list ends the chain. For example, with 50 channels
        // the step for index 49 runs about 11620 ms after submit, and the step for index 50 stops.
        if (generation != preloadGeneration || index >= items.size()) return;

        Channel item = items.get(index);
        if (item != null) {
            String key = item.getLiveTvId();
            if (key == null || !epgTitles.containsKey(key)) {
                loadEpg(item, null);
            }
        }

        // The next step is always scheduled, whether or not this one fetched anything.
        backgroundHandler.postDelayed(
                () -> continuePreload(this, index, generation),
                180L);
    }

    @Override
    public void onViewRecycled(Holder holder) {
        // Cancels a pending logo load so it cannot land in this view after reuse.
        Glide.with(holder.logo).clear(holder.logo);
        // Once this is cleared, an EPG callback still pending for the old channel takes the
        // payload path instead of writing into this row.
        holder.boundChannelId = null;
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Channel item = items.get(position);
        holder.boundChannelId = item.getLiveTvId();
        final String key = item.getLiveTvId();
        final boolean playing = key != null && item.getLiveTvId().equals(playingId);
        holder.itemView.setSelected(playing);
        holder.playing.setVisibility(playing ? View.VISIBLE : View.GONE);

        // A number equal to Integer.MAX_VALUE is shown as a dash.
        holder.number.setText(item.getNumber() == Integer.MAX_VALUE ? "—" : String.valueOf(item.getNumber()));
        holder.title.setText(item.getTvName() == null ? "" : item.getTvName());

        // With no cache entry yet, a placeholder is shown; with an empty entry, "not available" is
        // shown.
        String cached = epgTitles.get(item.getLiveTvId());
        holder.epg.setText(cached == null
                ? "Programa atual"
                : (cached.isEmpty() ? "Programação não disponível" : cached));
        Glide.with(holder.logo)
                .load(item.getThumbnailUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .into(holder.logo);

        // The listeners are set again on each bind and capture this item, so they always act on
        // the channel shown in the row.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            holder.title.setTextColor(hasFocus ? 0xFFFFFFFF : 0xF0FFFFFF);
            holder.number.setTextColor(hasFocus ? 0xFFB3E5FC : 0xFF80D8FF);

            // The colours change on both gain and loss of focus, but the listener calls and the
            // EPG load happen only on gain.
            if (!hasFocus) return;

            if (listener != null) {
                listener.onListInteraction();
                listener.onFocused(item, v);
            }
            loadEpg(item, holder);
        });

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onListInteraction();
                listener.onTuneRequested(item);
            }
        });

        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (listener != null && (
                    keyCode == KeyEvent.KEYCODE_DPAD_UP
                            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == KeyEvent.KEYCODE_ENTER)) {
                listener.onListInteraction();
            }
            // Read when the key is pressed, so it may be -1 (NO_POSITION) for a holder that no
            // longer has a position.
            final int pos = holder.getBindingAdapterPosition();
            // Left and right are always consumed, even with no listener, so the default focus
            // search never moves sideways out of the row.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (listener != null) listener.onRightRequested();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (listener != null) listener.onLeftRequested();
                return true;
            }
            // Up on the first row and down on the last row wrap around. The pos >= 0 check stops
            // -1 from matching getItemCount() - 1 when the list is empty.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && pos == 0) {
                if (listener != null) listener.onWrapToLastRequested();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    && pos >= 0 && pos == getItemCount() - 1) {
                if (listener != null) listener.onWrapToFirstRequested();
                return true;
            }
            // Any other key, such as up or down in the middle of the list, is left to
            // RecyclerView's default focus movement.
            return false;
        });
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, List<Object> payloads) {
        // Only the first payload is checked; an unknown first payload, or no payload at all, leads
        // to a full bind through super.
        if (!payloads.isEmpty()) {
            if ("epg".equals(payloads.get(0))) {
                Channel item = getItemAt(position);
                if (item != null) {
                    String cached = epgTitles.get(item.getLiveTvId());
                    // Unlike the full bind, a missing entry here shows "not available" rather than
                    // the placeholder.
                    holder.epg.setText(cached == null || cached.isEmpty() ? "Programação não disponível" : cached);
                }
                return;
            }
            if ("playing".equals(payloads.get(0))) {
                Channel item = getItemAt(position);
                boolean playing = item != null && item.getLiveTvId() != null && item.getLiveTvId().equals(playingId);
                holder.itemView.setSelected(playing);
                holder.playing.setVisibility(playing ? View.VISIBLE : View.GONE);
                return;
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final TextView playing;
        final TextView number;
        final ImageView logo;
        final TextView title;
        final TextView epg;
        /**
         * Live TV id of the channel that is bound now, or null after recycling; loadEpg checks it
         * before writing a late title.
         */
        String boundChannelId;
        public Holder(View view) {
            super(view);
            this.playing = view.findViewById(R.id.live_row_playing);
            this.number = view.findViewById(R.id.live_row_number);
            this.logo = view.findViewById(R.id.live_row_logo);
            this.title = view.findViewById(R.id.live_row_title);
            this.epg = view.findViewById(R.id.live_row_epg);
        }
    }
}
