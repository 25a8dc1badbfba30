package com.lorvevik.playoneplus.view.fragments;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.model.SearchModel;
import com.lorvevik.playoneplus.model.api.ApiService;

import java.util.List;

import retrofit2.Call;

/**
 * Series page: the movies page over the series catalogue (tvseries) and search of type
 * "tvseries"; a card opens DetailsActivity as a series. The bar's listener and the grid action are
 * MoviesFragment.handleFilterChanged and runForGrid.
 */
public class TvSeriesFragment extends MoviesFragment {

    @Override
    protected String contentType() {
        return "tvseries";
    }

    @Override
    protected Call<List<Movie>> catalogPage(ApiService apiService, int page) {
        return apiService.getTvSeries(AppConfig.API_KEY, page);
    }

    @Override
    protected List<Movie> searchResults(SearchModel model) {
        return model.getTvseries();
    }
}
