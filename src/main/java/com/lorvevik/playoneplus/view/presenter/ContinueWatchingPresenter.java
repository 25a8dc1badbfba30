/*
 * Binds saved playback entries to "continue watching" cards. Each card gets a title, a description
 * chosen by category and a thumbnail loaded through Picasso. It also gets a progress bar whose two
 * weighted views are sized from the saved position and a total duration kept in SharedPreferences.
 * One focus listener, shared by the card root and the title, swaps the card foreground and raises
 * the progress track and the remove hint. A long press can reach an optional listener that asks to
 * remove the entry.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.leanback.widget.Presenter;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.VideoDetails;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.PresenterLongClickListener;

public class ContinueWatchingPresenter extends Presenter {
    private static final long DEFAULT_TOTAL_DURATION = 5400L;
    /**
     * This is null when the no-argument constructor is used. handleLongPress then returns false,
     * so the long press is not consumed.
     */
    private final OnContinueWatchingLongPressListener longPressListener;

    public interface OnContinueWatchingLongPressListener {
        void onRemoveRequested(VideoDetails videoDetails);
    }

    public ContinueWatchingPresenter() {
        this(null);
    }

    /**
     * Turns a long season and episode description into a short label. For example, "Temporada 2 -
     * Episódio 5 O Retorno" gives season "2" and episode "5" with title "O Retorno", and the
     * result is "T 2  •  EP 5 - O Retorno". Null or blank input gives "".
     */
    private String compactSeriesDescription(String description) {
        if (description != null) {
            if (!description.trim().isEmpty()) {
                String trimmed = description.trim();
                // The match ignores case, accepts "Episodio" or "Episódio" and allows an optional
                // colon after either word. The season is the text before the first dash that
                // precedes the episode word. Text that does not match is returned trimmed and
                // otherwise unchanged.
                Matcher matcher = Pattern.compile("(?i).*?Temporada\\s*:?\\s*([^\\-]+?)\\s*-\\s*Epis[oó]dio\\s*:?\\s*(.+)").matcher(trimmed);
                if (!matcher.matches()) {
                    return trimmed;
                }
                String season = matcher.group(1) != null ? matcher.group(1).trim() : "";
                String episode = matcher.group(2) != null ? matcher.group(2).trim() : "";
                // The season is reduced to its first run of digits, so "2ª" becomes "2". A season
                // with no digits is kept as trimmed text.
                matcher = Pattern.compile("(\\d+)").matcher(season);
                if (matcher.find()) {
                    season = matcher.group(1);
                }
                // When the episode starts with digits, it splits into the number and the rest. If
                // the rest does not already start with a hyphen, en dash or em dash, "- " is put
                // in front of it.
                matcher = Pattern.compile("^\\s*(\\d+)\\s*(.*)$").matcher(episode);
                if (matcher.matches()) {
                    episode = matcher.group(1);
                    String episodeTitle = matcher.group(2) != null ? matcher.group(2).trim() : "";
                    if (!(episodeTitle.isEmpty() || episodeTitle.startsWith("-") || episodeTitle.startsWith("–"))) {
                        if (!episodeTitle.startsWith("—")) {
                            episodeTitle = "- ".concat(episodeTitle);
                        }
                    }
                    if (!episodeTitle.isEmpty()) {
                        episode = episode + " " + episodeTitle;
                    }
                }
                // If both parts are empty, the trimmed input is returned. If only one part is
                // empty, the label shows only the other part, as "EP x" or "T x".
                if (season.isEmpty() && episode.isEmpty()) {
                    return trimmed;
                }
                if (season.isEmpty()) {
                    return "EP " + episode;
                }
                if (episode.isEmpty()) {
                    return "T ".concat(season);
                }
                StringBuilder sb = new StringBuilder("T ");
                sb.append(season);
                sb.append("  •  EP ");
                sb.append(episode);
                return sb.toString();
            }
        }
        return "";
    }

    /**
     * Looks up the per-URL key "<videoUrl>_total_duration" in private preferences. When nothing is
     * stored, it falls back to 5400000 ms.
     */
    public static long getTotalDuration(Context context, String videoUrl) {
        long totalDuration = context.getSharedPreferences("MyFilmesVOD", Context.MODE_PRIVATE).getLong(videoUrl + "_total_duration", 5400000L);
        DebugLog.d("SharedPreferences", "Total Duration for " + videoUrl + ": " + totalDuration + " ms");
        return totalDuration;
    }

    /**
     * A static entry point that forwards to handleLongPress. The result says whether the long
     * press was consumed.
     */
    public static boolean requestRemove(ContinueWatchingPresenter continueWatchingPresenter, VideoDetails videoDetails, View view) {
        return continueWatchingPresenter.handleLongPress(videoDetails, view);
    }

    /**
     * The hint is INVISIBLE, not GONE, while hidden: it keeps its space, so the layout does not
     * shift when focus moves.
     */
    private static void applyCardFocusState(TextView removeHint, TextView title, TextView description,
            LinearLayout progressTrack, View focusedView, boolean hasFocus) {
        if (removeHint != null) {
            removeHint.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        }
        // A TextView set to marquee ellipsizing scrolls only while it is selected, so the selected
        // state follows focus.
        title.setSelected(hasFocus);
        description.setSelected(hasFocus);
        // The progress track is raised to Z 80 on every focus change, both gaining and losing
        // focus, so it stays drawn above the card content. The hint goes higher, to 115, so it
        // sits above the track.
        progressTrack.setVisibility(View.VISIBLE);
        progressTrack.setElevation(80.0f);
        progressTrack.setTranslationZ(80.0f);
        // The view passed in must be a CardView, or this cast throws.
        CardView cardView = (CardView) focusedView;
        if (hasFocus) {
            cardView.setForeground(focusedView.getContext().getDrawable(R.drawable.bg_continue_card_focus_foreground));
            // Both branches cancel any running animation and reset the scale to 1. The card is
            // never left enlarged, and focus shows only through the foreground drawable.
            focusedView.animate().cancel();
            focusedView.setScaleX(1.0f);
            focusedView.setScaleY(1.0f);
            progressTrack.bringToFront();
            if (removeHint != null) {
                removeHint.setElevation(115.0f);
                removeHint.setTranslationZ(115.0f);
                removeHint.bringToFront();
            }
        } else {
            cardView.setForeground(null);
            focusedView.animate().cancel();
            focusedView.setScaleX(1.0f);
            focusedView.setScaleY(1.0f);
        }
    }

    /**
     * Returns true only when a listener is present and has been told about the entry. Otherwise
     * the long press falls through to default handling.
     */
    private boolean handleLongPress(VideoDetails videoDetails, View view) {
        if (this.longPressListener != null) {
            this.longPressListener.onRemoveRequested(videoDetails);
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        VideoDetails videoDetails = (VideoDetails) item;
        ImageView imageView = viewHolder.view.findViewById(R.id.image);
        TextView title = viewHolder.view.findViewById(R.id.title);
        TextView description = viewHolder.view.findViewById(R.id.description);
        LinearLayout progressTrack = viewHolder.view.findViewById(R.id.progress_track);
        View progressFill = viewHolder.view.findViewById(R.id.progress_fill);
        View progressRemaining = viewHolder.view.findViewById(R.id.progress_remaining);
        TextView removeHint = viewHolder.view.findViewById(R.id.remove_hint);
        TextView preparingState = viewHolder.view.findViewById(R.id.preparing_state);
        // The preparing label is hidden on bind and on unbind, so a recycled card does not carry
        // it over from an earlier item.
        if (preparingState != null) {
            preparingState.setVisibility(View.INVISIBLE);
        }
        title.setText(videoDetails.getTitle());
        // The category comparison ignores case and is safe with a null category because the
        // literal is the receiver. Series get the compacted label, and any other category except
        // "movie" gets the raw description.
        if ("tvseries".equalsIgnoreCase(videoDetails.getCategory())) {
            description.setText(compactSeriesDescription(videoDetails.getDescription()));
            description.setVisibility(View.VISIBLE);
        } else if ("movie".equalsIgnoreCase(videoDetails.getCategory())) {
            // Movies show no description line. GONE frees its space.
            description.setVisibility(View.GONE);
        } else {
            description.setText(videoDetails.getDescription());
            description.setVisibility(View.VISIBLE);
        }
        String thumbnailUrl = videoDetails.getThumbnailUrl();
        if (thumbnailUrl == null || thumbnailUrl.isEmpty()) {
            // NO_CACHE and NO_STORE make Picasso skip its memory cache for reading and for
            // writing, so each bind loads the image again. A null or empty thumbnail URL falls
            // back to the app logo.
            Picasso.get().load(R.drawable.logo).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        } else {
            Picasso.get().load(thumbnailUrl).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        }
        long totalDuration = getTotalDuration(imageView.getContext(), videoDetails.getVideoUrl());
        long position = videoDetails.getPosition();
        // Position and total duration must be in the same unit. The percentage is clamped to
        // 0..100, and a total of 0 or less gives 0. For example, position 1620000 with total
        // 5400000 gives 30.
        int watchedPercent = Math.max(0, Math.min(100, totalDuration > 0 ? (int) (position * 100 / totalDuration) : 0));
        LinearLayout.LayoutParams fillParams = (LinearLayout.LayoutParams) progressFill.getLayoutParams();
        // The fill and remaining views share the track by weight. Their weights always add up to
        // 100, so 30 watched gives weights 30 and 70. Both views must sit inside a LinearLayout
        // for these casts to work.
        fillParams.weight = watchedPercent;
        progressFill.setLayoutParams(fillParams);
        LinearLayout.LayoutParams remainingParams = (LinearLayout.LayoutParams) progressRemaining.getLayoutParams();
        remainingParams.weight = 100 - watchedPercent;
        progressRemaining.setLayoutParams(remainingParams);
        progressTrack.setVisibility(View.VISIBLE);
        // The track starts at Z 40 after binding, and focus raises it to 80.
        progressTrack.setTranslationZ(40.0f);
        View.OnFocusChangeListener focusListener = (focusedView, hasFocus) -> applyCardFocusState(removeHint, title,
                description, progressTrack, focusedView, hasFocus);
        viewHolder.view.setOnFocusChangeListener(focusListener);
        title.setOnFocusChangeListener(focusListener);
        // One listener instance goes on both the card root and the title, so a long press on
        // either one reports the same entry.
        View.OnLongClickListener presenterLongClickListener = new PresenterLongClickListener(this, videoDetails, 0);
        viewHolder.view.setLongClickable(true);
        viewHolder.view.setOnLongClickListener(presenterLongClickListener);
        title.setLongClickable(true);
        title.setOnLongClickListener(presenterLongClickListener);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new Presenter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.continue_watching_card, viewGroup, false));
    }

    /**
     * Clears the thumbnail, so a recycled card does not briefly show the previous image before the
     * next load.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ImageView) viewHolder.view.findViewById(R.id.image)).setImageDrawable(null);
        TextView preparingState = viewHolder.view.findViewById(R.id.preparing_state);
        if (preparingState != null) {
            preparingState.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The listener may be null, and then long presses are not consumed.
     */
    public ContinueWatchingPresenter(OnContinueWatchingLongPressListener onContinueWatchingLongPressListener) {
        this.longPressListener = onContinueWatchingLongPressListener;
    }
}
