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

/**
 * Cards for the continue-watching row. Each card has a thumbnail, a title, a compacted episode
 * line and a progress bar.
 */
public class ContinueWatchingPresenter extends Presenter {
    private static final long DEFAULT_TOTAL_DURATION = 5400L;
    private final OnContinueWatchingLongPressListener longPressListener;

    public interface OnContinueWatchingLongPressListener {
        void onRemoveRequested(VideoDetails videoDetails);
    }

    /**
     * With no listener, long presses are not consumed (handleLongPress returns false).
     */
    public ContinueWatchingPresenter() {
        this(null);
    }

    /**
     * Turns "Temporada: 2 - Episódio: 5 O Retorno" into "T 2  •  EP 5 - O Retorno". Null or blank
     * input gives "". Text that does not match is returned trimmed but otherwise unchanged.
     */
    private String compactSeriesDescription(String description) {
        String stringBuilder;
        if (description != null) {
            if (!description.trim().isEmpty()) {
                stringBuilder = description.trim();
                Matcher matcher = Pattern.compile("(?i).*?Temporada\\s*:?\\s*([^\\-]+?)\\s*-\\s*Epis[oó]dio\\s*:?\\s*(.+)").matcher(stringBuilder);
                if (!matcher.matches()) {
                    return stringBuilder;
                }
                String obj = matcher.group(1) != null ? matcher.group(1).trim() : "";
                String group = matcher.group(2) != null ? matcher.group(2).trim() : "";
                // Keeps only the first run of digits in the season part, e.g. "2ª" becomes "2".
                // Without digits the text is kept as is.
                matcher = Pattern.compile("(\\d+)").matcher(obj);
                if (matcher.find()) {
                    obj = matcher.group(1);
                }
                matcher = Pattern.compile("^\\s*(\\d+)\\s*(.*)$").matcher(group);
                if (matcher.matches()) {
                    group = matcher.group(1);
                    String trim = matcher.group(2) != null ? matcher.group(2).trim() : "";
                    // A "- " separator goes in front of the episode title only if the title does
                    // not already begin with a hyphen, an en dash or an em dash.
                    if (!(trim.isEmpty() || trim.startsWith("-") || trim.startsWith("–"))) {
                        if (!trim.startsWith("—")) {
                            trim = "- ".concat(trim);
                        }
                    }
                    if (!trim.isEmpty()) {
                        group = group + " " + trim;
                    }
                }
                // If both parts are empty, the original trimmed text is returned instead of a bare
                // "T" or "EP".
                if (obj.isEmpty() && group.isEmpty()) {
                    return stringBuilder;
                }
                if (obj.isEmpty()) {
                    return "EP " + group;
                }
                if (group.isEmpty()) {
                    return "T ".concat(obj);
                }
                StringBuilder sb = new StringBuilder("T ");
                sb.append(obj);
                sb.append("  •  EP ");
                sb.append(group);
                return sb.toString();
            }
        }
        stringBuilder = "";
        return stringBuilder;
    }

    /**
     * The key is the video URL plus "_total_duration". When nothing is stored, the default is
     * 5400000 ms, which is 90 minutes.
     */
    public static long getTotalDuration(Context context, String str) {
        long totalDuration = context.getSharedPreferences("MyFilmesVOD", 0).getLong(str + "_total_duration", 5400000L);
        DebugLog.d("SharedPreferences", "Total Duration for " + str + ": " + totalDuration + " ms");
        return totalDuration;
    }

    /**
     * Static entry for the long-click listener. It returns whether the press was consumed.
     */
    public static boolean requestRemove(ContinueWatchingPresenter continueWatchingPresenter, VideoDetails videoDetails, View view) {
        return continueWatchingPresenter.handleLongPress(videoDetails, view);
    }

    /**
     * Visibility codes 0 and 4 are VISIBLE and INVISIBLE. The hint keeps its space while hidden,
     * so the layout does not shift when focus moves.
     */
    private static void applyCardFocusState(TextView removeHint, TextView title, TextView description,
            LinearLayout progressTrack, View focusedView, boolean hasFocus) {
        if (removeHint != null) {
            removeHint.setVisibility(hasFocus ? 0 : 4);
        }
        title.setSelected(hasFocus);
        description.setSelected(hasFocus);
        progressTrack.setVisibility(0);
        // Elevation 80 keeps the progress track above the card content. The remove hint at 115
        // sits above the track.
        progressTrack.setElevation(80.0f);
        progressTrack.setTranslationZ(80.0f);
        CardView cardView = (CardView) focusedView;
        if (hasFocus) {
            cardView.setForeground(focusedView.getContext().getDrawable(R.drawable.bg_continue_card_focus_foreground));
            // Any running animation is cancelled and the scale is reset to 1 on both focus
            // changes, so a card never stays enlarged.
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

    private boolean handleLongPress(VideoDetails videoDetails, View view) {
        if (this.longPressListener != null) {
            this.longPressListener.onRemoveRequested(videoDetails);
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object obj) {
        VideoDetails videoDetails = (VideoDetails) obj;
        ImageView imageView = (ImageView) viewHolder.view.findViewById(R.id.image);
        TextView textView = (TextView) viewHolder.view.findViewById(R.id.title);
        TextView textView2 = (TextView) viewHolder.view.findViewById(R.id.description);
        LinearLayout linearLayout = (LinearLayout) viewHolder.view.findViewById(R.id.progress_track);
        View findViewById = viewHolder.view.findViewById(R.id.progress_fill);
        View findViewById2 = viewHolder.view.findViewById(R.id.progress_remaining);
        TextView textView3 = (TextView) viewHolder.view.findViewById(R.id.remove_hint);
        TextView textView4 = (TextView) viewHolder.view.findViewById(R.id.preparing_state);
        // The preparing label is hidden on every bind, so a recycled card does not show an old
        // state.
        if (textView4 != null) {
            textView4.setVisibility(4);
        }
        textView.setText(videoDetails.getTitle());
        if ("tvseries".equalsIgnoreCase(videoDetails.getCategory())) {
            textView2.setText(compactSeriesDescription(videoDetails.getDescription()));
            textView2.setVisibility(0);
        } else if ("movie".equalsIgnoreCase(videoDetails.getCategory())) {
            // Movies show no description line. Code 8 is GONE, so the line frees its space.
            textView2.setVisibility(8);
        } else {
            textView2.setText(videoDetails.getDescription());
            textView2.setVisibility(0);
        }
        String thumbnailUrl = videoDetails.getThumbnailUrl();
        if (thumbnailUrl == null || thumbnailUrl.isEmpty()) {
            // NO_CACHE and NO_STORE make Picasso skip the memory cache for both reading and
            // writing.
            Picasso.get().load(R.drawable.logo).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        } else {
            Picasso.get().load(thumbnailUrl).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
        }
        long totalDuration = getTotalDuration(imageView.getContext(), videoDetails.getVideoUrl());
        long position = videoDetails.getPosition();
        // The product position * 100 is taken as a long before dividing, so large millisecond
        // values do not overflow. The result is clamped to 0..100. Example: 2700000 of 5400000
        // gives 50, so fill and remaining each get weight 50.
        int max = Math.max(0, Math.min(100, totalDuration > 0 ? (int) (position * 100 / totalDuration) : 0));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById.getLayoutParams();
        layoutParams.weight = (float) max;
        findViewById.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) findViewById2.getLayoutParams();
        layoutParams2.weight = (float) (100 - max);
        findViewById2.setLayoutParams(layoutParams2);
        linearLayout.setVisibility(0);
        linearLayout.setTranslationZ(40.0f);
        View.OnFocusChangeListener focusListener = (focusedView, hasFocus) -> applyCardFocusState(textView3, textView,
                textView2, linearLayout, focusedView, hasFocus);
        viewHolder.view.setOnFocusChangeListener(focusListener);
        // The title gets the same focus and long-click handlers as the card root.
        textView.setOnFocusChangeListener(focusListener);
        View.OnLongClickListener presenterLongClickListener = new PresenterLongClickListener(this, videoDetails, 0);
        // The card is made long-clickable explicitly, so the long-press remove request is
        // delivered.
        viewHolder.view.setLongClickable(true);
        viewHolder.view.setOnLongClickListener(presenterLongClickListener);
        textView.setLongClickable(true);
        textView.setOnLongClickListener(presenterLongClickListener);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new Presenter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.continue_watching_card, viewGroup, false));
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ImageView) viewHolder.view.findViewById(R.id.image)).setImageDrawable(null);
        TextView textView = (TextView) viewHolder.view.findViewById(R.id.preparing_state);
        if (textView != null) {
            textView.setVisibility(4);
        }
    }

    public ContinueWatchingPresenter(OnContinueWatchingLongPressListener onContinueWatchingLongPressListener) {
        this.longPressListener = onContinueWatchingLongPressListener;
    }
}
