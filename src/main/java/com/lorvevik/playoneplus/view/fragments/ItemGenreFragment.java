package com.lorvevik.playoneplus.view.fragments;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.model.api.ApiService;

import java.util.List;

import retrofit2.Call;

/**
 * The country grid over the titles of a genre (ItemGenreActivity, from the genres page or a home
 * row's "VER MAIS"); its click handler is ItemCountryFragment.handleItemClick.
 */
public class ItemGenreFragment extends ItemCountryFragment {

    @Override
    protected Call<List<Movie>> request(ApiService apiService, String id, int page) {
        return apiService.getMovieByGenre(AppConfig.API_KEY, id, page);
    }
}
