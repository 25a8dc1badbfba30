/*
 * Search endpoints for the TV screens. Beyond the main search, they take extra age, country,
 * rating and kids filters. Primitive int parameters are always sent, while String filters passed
 * as null are left out of the URL. Suggestions come back as a raw ResponseBody.
 */
package com.lorvevik.playoneplus.model.api;

import com.lorvevik.playoneplus.model.SearchModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface TvSearchApiService {
    /**
     * ageMax and kids are primitive ints, so a value goes out even when no filter is meant.
     * countryId and ratingMin can be left out by passing null.
     */
    @GET("search")
    Call<SearchModel> getSearchData(
            @Header("API-KEY") String apiKey,
            @Query("q") String q,
            @Query("page") int page,
            @Query("type") String type,
            @Query("genre_id") String genreId,
            @Query("provider_id") String providerId,
            @Query("range_from") String rangeFrom,
            @Query("range_to") String rangeTo,
            @Query("age_max") int ageMax,
            @Query("country_id") String countryId,
            @Query("rating_min") String ratingMin,
            @Query("kids") int kids);

    /**
     * kids is an int here too, so it is always part of the suggestion query.
     */
    @GET("search_suggestions")
    Call<ResponseBody> getSearchSuggestions(
            @Header("API-KEY") String apiKey,
            @Query("q") String q,
            @Query("type") String type,
            @Query("kids") int kids);
}
