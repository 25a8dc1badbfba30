/*
 * Fills a title's details card from one MovieSingleDetails. The constructor finds the three text
 * views once, and then bind sets their text for each title, hiding the meta line when none of its
 * parts is present.
 */
package com.lorvevik.playoneplus.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.movieDetails.MovieSingleDetails;
import com.lorvevik.playoneplus.utils.ContentDisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of a title on its details screen: the title, a line with year, running time, rating,
 * age rating and quality (each left out when the server sends none), and the description.
 */
public class VideoDetailsViewHolder extends Presenter.ViewHolder {
    private final TextView titleView;
    private final TextView metaView;
    private final TextView descriptionView;

    /**
     * The three views are looked up once here, so each later bind only has to set text.
     */
    public VideoDetailsViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.title);
        metaView = view.findViewById(R.id.details_meta);
        descriptionView = view.findViewById(R.id.description);
    }

    /**
     * The meta parts are added in a fixed order and joined with a bullet. A part that is null or
     * empty is never added, so no stray separators appear: a title with only a year and a quality
     * shows "2019  •  HD".
     */
    public void bind(MovieSingleDetails details, Context context) {
        titleView.setText(details.getTitle());
        List<String> meta = new ArrayList<>();
        String year = details.getRelease() == null ? "" : details.getRelease().trim();
        // Only the first four characters of the release are kept, so "2019-05-10" shows as "2019".
        // A trimmed value of four characters or fewer is kept whole.
        if (!year.isEmpty()) meta.add(year.length() > 4 ? year.substring(0, 4) : year);
        if (!TextUtils.isEmpty(details.getRuntime())) meta.add(details.getRuntime());
        if (ContentDisplayUtils.hasValidRating(details.getRating())) meta.add("★ " + ContentDisplayUtils.compactRating(details.getRating()));
        // An age made only of digits, such as "16", becomes "16 anos". Any other value, for
        // example "L", is shown as it is.
        if (!TextUtils.isEmpty(details.getIdade())) meta.add(details.getIdade().matches("\\d+") ? details.getIdade() + " anos" : details.getIdade());
        if (!TextUtils.isEmpty(details.getVideoQuality())) meta.add(details.getVideoQuality());
        metaView.setText(TextUtils.join("  •  ", meta));
        // With no meta parts the view is gone rather than empty, so it takes no space.
        metaView.setVisibility(meta.isEmpty() ? View.GONE : View.VISIBLE);
        descriptionView.setText(details.getDescription());
    }
}
