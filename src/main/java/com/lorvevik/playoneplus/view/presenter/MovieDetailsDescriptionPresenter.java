/*
 * Inflates the movie details layout into a VideoDetailsViewHolder and lets that holder fill itself
 * from a MovieSingleDetails.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.movieDetails.MovieSingleDetails;
import com.lorvevik.playoneplus.view.VideoDetailsViewHolder;

/**
 * A {@link Presenter} that renders the {@link MovieSingleDetails} details.
 */
public class MovieDetailsDescriptionPresenter extends Presenter {

    Context context;

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The field keeps the context of the most recently created holder and is what every later
        // bind passes on, so it is set only once a holder has been created.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_movie_details, parent, false);
        return new VideoDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        MovieSingleDetails movie = (MovieSingleDetails) item;
        VideoDetailsViewHolder holder = (VideoDetailsViewHolder) viewHolder;
        holder.bind(movie, context);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // no op
    }
}
