/*
 * Displays episodes in a RecyclerView and tracks which one is playing, marking that row with a
 * status text and an animated icon. The list view and its toggle button are kept in static fields
 * set by the constructor, so the static runnable and focus helpers act on whichever adapter was
 * built last. The playing index changes in one of two ways. setPlayingEpisodeIndex redraws the old
 * and new rows, scrolls, focuses and notifies the listener, while setPlayingEpisodeIndexSilently
 * only redraws. handleEpisodeClick passes an episode to the click consumer only when its position
 * is not the playing one.
 */
package com.lorvevik.playoneplus.view;

import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.movieDetails.Episode;
import com.lorvevik.playoneplus.utils.DebugLog;

import java.util.List;
import java.util.function.Consumer;


public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.EpisodeViewHolder> {

    /**
     * Equals 10,000 ms.
     */
    private static final long INACTIVITY_TIME = 10 * 1000; // 10 segundos de inatividade
    private List<Episode> episodes;
    private Consumer<Episode> onEpisodeClick;
    /**
     * -1 means nothing is playing. No position equals it, so every row then shows the not-playing
     * state.
     */
    private int playingEpisodeIndex = -1;
    private RelativeLayout infoLayout;
    private EpisodeSelectionListener onEpisodeChangeListener;

    /**
     * Static, so shared by all instances. Each new adapter overwrites these with its own list and
     * button, and the static helpers below use those.
     */
    private static RecyclerView episodesRecyclerView;
    private static Button btnToggleEpisodes;
    /**
     * The no-argument Handler takes the looper of the thread that first initializes this class,
     * and the runnable it runs touches views.
     */
    private static Handler autoCloseHandler = new Handler();


    private static Runnable autoCloseRunnable = new Runnable() {
        @Override
        public void run() {
            // Fecha a lista de episódios se não houver interação após 10 segundos
            if (episodesRecyclerView.getVisibility() == View.VISIBLE) {
                episodesRecyclerView.setVisibility(View.GONE);
                // Only the label is reset here; focus is not moved back to the button.
                btnToggleEpisodes.setText(btnToggleEpisodes.getContext().getString(R.string.episode_list));
            }
        }
    };

    public static void requestPlayingEpisodeFocus(EpisodesAdapter adapter) {
        adapter.scrollToPlayingEpisodeInternal();
    }

    /**
     * Set as the list's own key listener. When the list itself holds focus, up and down presses
     * are consumed, while other keys and every key release are passed on.
     */
    public static boolean handleListKey(View v, int keyCode, KeyEvent event) {
        return isNavigationKeyEvent(v, keyCode, event);
    }

    private static boolean isNavigationKeyEvent(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
    }


    public static void requestFocusIfPlaying(EpisodesAdapter adapter, EpisodeViewHolder holder, View v) {
        adapter.focusIfPlaying(holder, v);
    }

    public static void handleEpisodeClick(EpisodesAdapter adapter, int position, Episode episode, View v) {
        adapter.onEpisodeClickInternal(position, episode, v);
    }


    private static void closeEpisodesList() {
        autoCloseHandler.removeCallbacks(autoCloseRunnable);
        if (episodesRecyclerView != null && episodesRecyclerView.getVisibility() == View.VISIBLE) {
            episodesRecyclerView.setVisibility(View.GONE);
        }
        if (btnToggleEpisodes != null) {
            btnToggleEpisodes.setText(btnToggleEpisodes.getContext().getString(R.string.episode_list));
            btnToggleEpisodes.setFocusable(true);
            btnToggleEpisodes.setFocusableInTouchMode(false);
            btnToggleEpisodes.post(btnToggleEpisodes::requestFocus);
        }
    }

    private void onEpisodeClickInternal(int position, Episode episode, View v) {
        // Clicking the row that is already playing does nothing. With index 2 playing, a click on
        // position 2 is ignored, and a click on position 3 hands that episode to the consumer.
        if (position != playingEpisodeIndex) {
            onEpisodeClick.accept(episode);
        }
    }


    public EpisodesAdapter(List<Episode> episodes, Consumer<Episode> onEpisodeClick, RecyclerView episodesRecyclerView, Button btnToggleEpisodes) {
        this.episodes = episodes;
        this.onEpisodeClick = onEpisodeClick;
        EpisodesAdapter.episodesRecyclerView = episodesRecyclerView;
        EpisodesAdapter.btnToggleEpisodes = btnToggleEpisodes;

        // Sets the key filter on the list view itself; row keys are handled separately by each
        // holder.
        episodesRecyclerView.setOnKeyListener(EpisodesAdapter::handleListKey);
    }

    /**
     * An inner class, so each holder can call the adapter's getItemCount and sees its current list
     * size.
     */
    public class EpisodeViewHolder extends RecyclerView.ViewHolder {
        TextView seasonInfo;
        TextView statusText;
        ImageView episodeImage;
        ImageView playIcon;

        public EpisodeViewHolder(@NonNull View itemView) {
            super(itemView);
            seasonInfo = itemView.findViewById(R.id.season_info);
            statusText = itemView.findViewById(R.id.episode_status);
            episodeImage = itemView.findViewById(R.id.episode_image);
            playIcon = itemView.findViewById(R.id.play_icon);

            itemView.setFocusable(true);
            // Being focusable in touch mode means that, in touch mode, a tap on an unfocused row
            // first takes focus rather than clicking.
            itemView.setFocusableInTouchMode(true);

            // v is the row itself, so both view arguments passed on are the same item view.
            itemView.setOnFocusChangeListener((v, hasFocus) -> handleFocusChange(this, itemView, v, hasFocus));

            seasonInfo.setSingleLine();
            seasonInfo.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee without end. It only scrolls while seasonInfo is selected,
            // and applyFocusState ties that to focus.
            seasonInfo.setMarqueeRepeatLimit(-1);

            // DispatchKeyListener kind 1 sends this row's keys to handleKey with this holder.
            itemView.setOnKeyListener(new DispatchKeyListener(this, 1));

        }

        public static void handleFocusChange(EpisodeViewHolder holder, View container, View itemView, boolean hasFocus) {
            holder.applyFocusState(container, itemView, hasFocus);
        }

        public static boolean handleKey(EpisodeViewHolder holder, View itemView, int keyCode, KeyEvent event) {
            return holder.handleKeyEvent(itemView, keyCode, event);
        }

        /**
         * On focus the row grows to 102.5% over 120 ms and its elevation rises to 12. On losing
         * focus it returns to scale 1 over 100 ms with elevation 2.
         */
        private void applyFocusState(View itemView, View context, boolean hasFocus) {
            if (hasFocus) {
                seasonInfo.setSelected(true);
                itemView.animate().scaleX(1.025f).scaleY(1.025f).setDuration(120).start();
                itemView.setElevation(12f);
            } else {
                seasonInfo.setSelected(false);
                itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                itemView.setElevation(2f);
            }
        }

        private boolean handleKeyEvent(View context, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            int position = getAdapterPosition();
            // NO_POSITION is returned while the row is being removed or the data is changing, so
            // the key is left to the default handling.
            if (position == RecyclerView.NO_POSITION) return false;

            boolean isFirstItem = (position == 0);

            // Up on the first row is not consumed, so focus can leave the list upward. Down on the
            // last row is consumed so focus stays in the list: with 5 episodes, down at position 4
            // returns true. Left and right are always consumed, and other up or down presses
            // return false so the RecyclerView moves focus itself.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFirstItem) return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && position == getItemCount() - 1) return true;

            return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        }
    }


    private void focusIfPlaying(EpisodeViewHolder holder, View itemView) {
        // The holder's current adapter position is compared, so a recycled row is matched by the
        // episode it shows now. With nothing playing (-1), no row matches.
        if (holder.getAdapterPosition() == playingEpisodeIndex) {
            itemView.requestFocus();
        }
    }

    private void scrollToPlayingEpisodeInternal() {
        // This returns null when the row is not laid out, for example while it is off screen, and
        // focus is then left as it is. Callers post this after scrollToPosition so the row has a
        // chance to be bound first.
        RecyclerView.ViewHolder viewHolder = episodesRecyclerView.findViewHolderForAdapterPosition(playingEpisodeIndex);
        if (viewHolder != null && viewHolder.itemView != null) {
            viewHolder.itemView.requestFocus();
        }
    }

    /**
     * Same lookup as scrollToPlayingEpisodeInternal but for a given index, and it logs when the
     * row is not available instead of skipping silently.
     */
    private static void focusPlayingEpisodeAt(int position) {
        RecyclerView.ViewHolder viewHolder = episodesRecyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder.itemView != null) {
            viewHolder.itemView.requestFocus();
        } else {
            DebugLog.d("FocusDebug", "ViewHolder or itemView was null for index: " + position);
        }
    }

    /**
     * Replaces the list reference and redraws every row. playingEpisodeIndex is kept, so it may
     * now point at a different episode in the new list, or past its end.
     */
    public void updateData(List<Episode> newEpisodes) {
        this.episodes = newEpisodes;
        notifyDataSetChanged();
    }

    private static void restartAutoCloseTimer() {
        autoCloseHandler.removeCallbacks(autoCloseRunnable);
        autoCloseHandler.postDelayed(autoCloseRunnable, INACTIVITY_TIME);
    }

    public void cancelAutoCloseTimer() {
        autoCloseHandler.removeCallbacks(autoCloseRunnable);
    }

    public int getPlayingEpisodeIndex() {
        return playingEpisodeIndex;
    }

    public void setPlayingEpisodeIndex(int index) {
        // Ignores a null list, the index that is already playing, and out-of-range values, so the
        // listener only hears of real changes. With 8 episodes, both 8 and -1 are dropped.
        if (episodes == null || index == playingEpisodeIndex || index < 0 || index >= episodes.size()) return;

        // The old row is redrawn so its icon and status return to the not-playing state.
        if (playingEpisodeIndex >= 0 && playingEpisodeIndex < episodes.size()) {
            notifyItemChanged(playingEpisodeIndex);
        }

        playingEpisodeIndex = index;
        notifyItemChanged(index);

        episodesRecyclerView.scrollToPosition(index);

        // Posted so focus is requested after the scroll has laid the row out. index is captured
        // here, so a later change made before the post runs still focuses this one.
        episodesRecyclerView.post(() -> {
            focusPlayingEpisodeAt(index);
        });
        // The listener runs right away, before the posted focus request.
        if (onEpisodeChangeListener !=null)
            onEpisodeChangeListener.onEpisodeSelected(index);
    }

    public void scrollToPlayingEpisode() {
        // Bounds check against the current list, because updateData can leave the index out of
        // range.
        if (playingEpisodeIndex >= 0 && playingEpisodeIndex < episodes.size()) {
            episodesRecyclerView.scrollToPosition(playingEpisodeIndex);

            // Focus is requested only after the scroll has had a layout pass; see
            // scrollToPlayingEpisodeInternal.
            episodesRecyclerView.post(() -> requestPlayingEpisodeFocus(this));
        }
    }

    /**
     * Unlike setPlayingEpisodeIndex, there is no range check on the stored value and no scroll,
     * focus or listener call. Only in-range old and new rows are redrawn, so passing -1 clears the
     * marker.
     */
    public void setPlayingEpisodeIndexSilently(int index) {
        int previous = playingEpisodeIndex;
        playingEpisodeIndex = index;

        if (previous >= 0 && previous < getItemCount()) {
            notifyItemChanged(previous);
        }
        if (index >= 0 && index < getItemCount()) {
            notifyItemChanged(index);
        }
    }

    /**
     * A pending auto-close is cancelled when the list is shown, then the list scrolls to and
     * focuses the playing row, if there is one.
     */
    public void showEpisodesList() {
        episodesRecyclerView.setVisibility(View.VISIBLE);
        btnToggleEpisodes.setText(btnToggleEpisodes.getContext().getString(R.string.hide_episode_list));
        cancelAutoCloseTimer();
        scrollToPlayingEpisode();
    }

    public void setOnEpisodeChangeListener(EpisodeSelectionListener listener) {
        this.onEpisodeChangeListener = listener;
    }

    @Override
    public int getItemCount() {
        // Logged on every call, and RecyclerView calls this often during layout and scrolling.
        DebugLog.d("EpisodesAdapter", "Total episodes: " + episodes.size());
        return episodes.size();
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_item, parent, false);
        EpisodeViewHolder holder = new EpisodeViewHolder(itemView);

        // Posted rather than run now, so it runs after the new row has been attached to the list.
        itemView.post(new MultiTargetRunnable(this, holder, 0, itemView));
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        Episode episode = episodes.get(position);
        holder.seasonInfo.setText(holder.itemView.getContext().getString(
                R.string.episode_short_format,
                episode.getSeasonName(),
                episode.getEpisodesName()));
        // Both the status text and the icon follow the playing index, which is why a change to it
        // must notify the old and new rows.
        boolean isPlaying = position == playingEpisodeIndex;
        holder.statusText.setText(isPlaying ? "REPRODUZINDO" : "ASSISTIR");
        // A row that is not playing is dimmed to 62% opacity.
        holder.statusText.setAlpha(isPlaying ? 1.0f : 0.62f);

        Glide.with(holder.itemView.getContext())
                .load(episode.getImageUrl())
                .placeholder(R.drawable.app_icon_your_company)
                .into(holder.episodeImage);

        if (position == playingEpisodeIndex) {
            holder.playIcon.setVisibility(View.VISIBLE);
            Glide.with(holder.itemView.getContext())
                    .asGif()
                    .load(R.drawable.playcanal)
                    .into(holder.playIcon);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        // Built on each bind with the current position and episode, so a recycled row reports what
        // it shows now.
        holder.itemView.setOnClickListener(
                new MultiTargetClickListener(this, position, 3, episode));
    }

    public interface EpisodeSelectionListener {
        void onEpisodeSelected(int episodeIndex);
    }
}
