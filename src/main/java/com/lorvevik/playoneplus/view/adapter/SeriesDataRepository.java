package com.lorvevik.playoneplus.view.adapter;

import com.lorvevik.playoneplus.model.movieDetails.MovieSingleDetails;

/**
 * The series whose details screen is showing, kept for its episode cards: a card pressed rebuilds
 * the series' whole episode list from it.
 */
public class SeriesDataRepository {
    private static final SeriesDataRepository INSTANCE = new SeriesDataRepository();

    private MovieSingleDetails seriesDetails;

    private SeriesDataRepository() {
    }

    public static SeriesDataRepository getInstance() {
        return INSTANCE;
    }

    public MovieSingleDetails getSeriesDetails() {
        return seriesDetails;
    }

    public void setSeriesDetails(MovieSingleDetails seriesDetails) {
        this.seriesDetails = seriesDetails;
    }
}
