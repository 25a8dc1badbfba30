/*
 * Builds each card in code as a vertical LinearLayout with a fixed 130 × 190 dp poster over a
 * one-line title, so every card in the grid has the same width. onBindViewHolder reads the
 * caller's list by position; bind loads the image with Glide and attaches a click object for that
 * movie. onViewRecycled cancels the load when a card leaves, and onFocusChanged, set once per card
 * at creation, shows focus by scale and elevation.
 */
package com.lorvevik.playoneplus.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvevik.playoneplus.model.Movie;

import java.util.List;

/**
 * Poster cards of a movie or series list (a RecyclerView adapter, e.g. for a VerticalGridView).
 * The list belongs to the caller, who tells the adapter what changed; a click hands the title to
 * the listener.
 */
public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MovieViewHolder> {

    public interface OnMovieClickListener {
        void onMovieClick(Movie movie);
    }

    /**
     * Kept by reference, not copied: after changing it, the caller must call the adapter's notify
     * methods, or counts and positions go out of step.
     */
    private final List<Movie> movies;
    private final OnMovieClickListener listener;

    public MoviesAdapter(List<Movie> movies, OnMovieClickListener listener) {
        this.movies = movies;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setFocusable(true);
        card.setClickable(true);

        ImageView poster = new ImageView(context);
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        poster.setBackgroundColor(Color.parseColor("#222222"));
        // 130 × 190 dp: at density 2.0 that is 260 × 380 px, cropped to fill.
        card.addView(poster, new LinearLayout.LayoutParams(Math.round(130 * density), Math.round(190 * density)));

        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(12f);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(0, Math.round(4 * density), 0, 0);
        // Same width as the poster, so a long title is cut with an ellipsis instead of widening
        // the card.
        card.addView(title, new LinearLayout.LayoutParams(Math.round(130 * density), ViewGroup.LayoutParams.WRAP_CONTENT));

        // Set once at creation, not at bind, because it does not depend on the movie.
        card.setOnFocusChangeListener(MoviesAdapter::onFocusChanged);
        return new MovieViewHolder(card, poster, title);
    }

    @Override
    public void onBindViewHolder(@NonNull MovieViewHolder holder, int position) {
        // Binds whatever the list holds at this position now.
        holder.bind(movies.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public void onViewRecycled(@NonNull MovieViewHolder holder) {
        // A late load must not land on a card that now shows another title.
        Glide.with(holder.itemView.getContext()).clear(holder.poster);
    }

    /**
     * The focused card grows a little and lifts above its neighbours.
     */
    public static void onFocusChanged(View view, boolean hasFocus) {
        float scale = hasFocus ? 1.08f : 1f;
        // The animation starts from the current scale, so a quick move of focus reverses it
        // part-way.
        view.animate().scaleX(scale).scaleY(scale).setDuration(150L);
        // 8 dp of elevation, 16 px at density 2.0, drawn over neighbours and dropped to 0 when
        // focus leaves.
        view.setElevation(hasFocus ? 8 * view.getResources().getDisplayMetrics().density : 0);
    }

    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        final ImageView poster;
        final TextView title;

        MovieViewHolder(View itemView, ImageView poster, TextView title) {
            super(itemView);
            this.poster = poster;
            this.title = title;
        }

        void bind(Movie movie, OnMovieClickListener listener) {
            title.setText(movie.getTitle());
            // The poster, or the thumbnail when the title has no poster.
            String image = TextUtils.isEmpty(movie.getPosterUrl()) ? movie.getThumbnailUrl() : movie.getPosterUrl();
            Glide.with(itemView.getContext()).load(image).into(poster);
            // A new listener each bind, so a recycled card reports the movie it now shows.
            itemView.setOnClickListener(new MultiTargetClickListener2(4, listener, movie));
        }

        public static void onMovieItemClicked(OnMovieClickListener listener, Movie movie, View view) {
            // A null listener makes clicks do nothing.
            if (listener != null) {
                listener.onMovieClick(movie);
            }
        }
    }
}
