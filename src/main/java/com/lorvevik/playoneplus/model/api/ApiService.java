/*
 * Retrofit declaration of the main backend's HTTP endpoints. Each method returns a Call that the
 * caller must execute or enqueue, and the converter set on the Retrofit instance maps responses to
 * the declared types. Paths are relative to the Retrofit base URL, except for the two @Url
 * methods. Most requests carry the key in an "API-KEY" header. Form POSTs send @Field values as
 * url-encoded bodies, while GETs send @Query values in the URL. Retrofit leaves out any @Query or
 * @Field whose argument is null, so a null filter removes that parameter from the request.
 */
package com.lorvevik.playoneplus.model.api;

import com.lorvevik.playoneplus.model.ApiResponse;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.CountryModel;
import com.lorvevik.playoneplus.model.FavoriteModel;
import com.lorvevik.playoneplus.model.Genre;
import com.lorvevik.playoneplus.model.HomeContent;
import com.lorvevik.playoneplus.model.LiveTv;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.model.PlayUrlResponse;
import com.lorvevik.playoneplus.model.Providerstream;
import com.lorvevik.playoneplus.model.Saga;
import com.lorvevik.playoneplus.model.SearchModel;
import com.lorvevik.playoneplus.model.SportsEventsResponse;
import com.lorvevik.playoneplus.model.config.Configuration;
import com.lorvevik.playoneplus.model.movieDetails.MovieSingleDetails;
import com.lorvevik.playoneplus.model.subscription.ActiveStatus;
import com.lorvevik.playoneplus.model.subscription.User;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * Only the API key is sent here. The body is converted straight into Configuration.
     */
    @GET("config")
    Call<Configuration> getConfiguration(@Header("API-KEY") String apiKey);

    /**
     * These are request headers asking HTTP caches between the client and server not to return a
     * stored copy of the home listing.
     */
    @GET("home_content")
    @Headers({
            "Cache-Control: no-cache, no-store, must-revalidate",
            "Pragma: no-cache"
    })
    Call<List<HomeContent>> getHomeContent(@Header("API-KEY") String apiKey);

    /**
     * No relative path is given. The caller's string becomes the request URL, and an absolute URL
     * replaces the base URL entirely. No API-KEY header is added, and the body comes back as a raw
     * ResponseBody that the caller must read and close.
     */
    @GET
    Call<ResponseBody> fetchEpgData(@Url String url);

    /**
     * Works the same way as fetchEpgData: the full URL is supplied by the caller and the body
     * comes back unparsed.
     */
    @GET
    Call<ResponseBody> fetchEpgWeekData(@Url String url);

    @GET("all_tv_channel_by_category")
    Call<List<LiveTv>> getLiveTvCategories(@Header("API-KEY") String apiKey);

    /**
     * Sends device and app identity as query parameters next to the key. Any of them passed as
     * null is left out of the URL.
     */
    @GET("all_tv_channel_by_category_v4")
    Call<List<LiveTv>> getLiveTvCategoriesV2(@Header("API-KEY") String apiKey,
                                              @Query("user_id") String userId,
                                              @Query("mac") String mac,
                                              @Query("device_id") String deviceId,
                                              @Query("device_model") String deviceModel,
                                              @Query("device_name") String deviceName,
                                              @Query("platform") String platform,
                                              @Query("app_version") String appVersion);

    /**
     * presenceContent is a primitive int, so it is always sent. The String parameters such as
     * contentId and contentTitle are dropped when null.
     */
    @GET("play_channel_v2")
    Call<PlayUrlResponse> getPlayChannelV2(@Header("API-KEY") String apiKey,
                                            @Query("stream") String stream,
                                            @Query("protocol") String protocol,
                                            @Query("user_id") String userId,
                                            @Query("mac") String mac,
                                            @Query("device_id") String deviceId,
                                            @Query("app_version") String appVersion,
                                            @Query("device_model") String deviceModel,
                                            @Query("device_name") String deviceName,
                                            @Query("platform") String platform,
                                            @Query("presence_content") int presenceContent,
                                            @Query("content_id") String contentId,
                                            @Query("content_title") String contentTitle);

    /**
     * Paging is done by the page query value alone. This interface does not fix which number is
     * the first page.
     */
    @GET("movies")
    Call<List<Movie>> getMovies(@Header("API-KEY") String apiKey, @Query("page") int page);

    @GET("tvseries")
    Call<List<Movie>> getTvSeries(@Header("API-KEY") String apiKey, @Query("page") int page);

    /**
     * Same response type as the other channel-category calls, but it takes only the API key.
     */
    @GET("all_tv_channel_by_category_v2")
    Call<List<LiveTv>> getLiveTvCategoriesLatamV2(@Header("API-KEY") String apiKey);

    @GET("check_subscription_status_with_device")
    Call<ActiveStatus> getSubscriptionStatusWithDevice(
            @Header("API-KEY") String apiKey,
            @Query("user_id") String userId,
            @Query("device_id") String deviceId);

    /**
     * The credentials travel in the url-encoded POST body rather than in the URL.
     */
    @FormUrlEncoded
    @POST("unlinkDevice")
    Call<ApiResponse> unlinkDevice(
            @Header("API-KEY") String apiKey,
            @Field("email") String email,
            @Field("password") String password,
            @Field("device_id") String deviceId,
            @Field("mac") String mac);

    @FormUrlEncoded
    @POST("login")
    Call<User> postLoginStatus(
            @Header("API-KEY") String apiKey,
            @Field("email") String email,
            @Field("password") String password,
            @Field("mac") String mac,
            @Field("device_id") String deviceId);

    /**
     * Like login, but with an extra name field. Both return User.
     */
    @FormUrlEncoded
    @POST("signup")
    Call<User> signUp(
            @Header("API-KEY") String apiKey,
            @Field("email") String email,
            @Field("password") String password,
            @Field("name") String name,
            @Field("mac") String mac,
            @Field("device_id") String deviceId);

    @GET("check_user_subscription_status")
    Call<ActiveStatus> getActiveStatus(
            @Header("API-KEY") String apiKey,
            @Query("user_id") String userId);

    /**
     * Three methods post to "firebase_auth". They differ only in which fields they send: Google
     * sends uid, email and name; phone sends uid and phone; Facebook sends uid, name, email and
     * photo_url.
     */
    @FormUrlEncoded
    @POST("firebase_auth")
    Call<User> getGoogleAuthStatus(
            @Header("API-KEY") String apiKey,
            @Field("uid") String uid,
            @Field("email") String email,
            @Field("name") String name);

    @FormUrlEncoded
    @POST("firebase_auth")
    Call<User> getPhoneAuthStatus(
            @Header("API-KEY") String apiKey,
            @Field("uid") String uid,
            @Field("phone") String phone);

    @FormUrlEncoded
    @POST("firebase_auth")
    Call<User> getFacebookAuthStatus(
            @Header("API-KEY") String apiKey,
            @Field("uid") String uid,
            @Field("name") String name,
            @Field("email") String email,
            @Field("photo_url") String photoUrl);

    /**
     * Unlike the other POSTs this one is not form-encoded. The caller builds the whole
     * RequestBody, and its media type decides the Content-Type header.
     */
    @POST("send_verification_code")
    Call<ApiResponse> sendVerificationCode(
            @Header("API-KEY") String apiKey,
            @Body RequestBody requestBody);

    @GET("sports_events")
    Call<SportsEventsResponse> getSportsEvents(@Header("API-KEY") String apiKey);


    // Email Changer
    @FormUrlEncoded
    @POST("check_email_exists")
    Call<ApiResponse> checkEmailExists(
            @Header("API-KEY") String apiKey,
            @Field("email") String email,
            @Field("mac") String mac,
            @Field("device_id") String deviceId);


    /**
     * Sends two address fields, "email" and "user_email", plus user_id and device_id. These are
     * separate form fields.
     */
    @FormUrlEncoded
    @POST("save_user_email")
    Call<ApiResponse> saveUserEmail(
            @Header("API-KEY") String apiKey,
            @Field("email") String email,
            @Field("user_email") String userEmail,
            @Field("device_id") String deviceId,
            @Field("user_id") String userId);

    /**
     * The code is checked against user_email, user_id and device_id together.
     */
    @FormUrlEncoded
    @POST("verify_code")
    Call<ApiResponse> verifyEmailCode(
            @Header("API-KEY") String apiKey,
            @Field("user_email") String userEmail,
            @Field("code") String code,
            @Field("user_id") String userId,
            @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("get_current_email")
    Call<ApiResponse> getCurrentEmail(
            @Header("API-KEY") String apiKey,
            @Field("user_id") String userId,
            @Field("device_id") String deviceId);

    /**
     * The endpoints from here to confirm_new_email each identify the account by user_id plus
     * device_id. Each one adds at most one more field: a code or the new address.
     */
    @FormUrlEncoded
    @POST("send_code_to_current_email")
    Call<ApiResponse> sendCodeToCurrentEmail(
            @Header("API-KEY") String apiKey,
            @Field("user_id") String userId,
            @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("validate_current_email_code")
    Call<ApiResponse> validateCurrentEmailCode(
            @Header("API-KEY") String apiKey,
            @Field("user_id") String userId,
            @Field("device_id") String deviceId,
            @Field("verification_code") String verificationCode);

    @FormUrlEncoded
    @POST("send_code_to_new_email")
    Call<ApiResponse> sendCodeToNewEmail(
            @Header("API-KEY") String apiKey,
            @Field("user_id") String userId,
            @Field("device_id") String deviceId,
            @Field("new_email") String newEmail);

    @FormUrlEncoded
    @POST("confirm_new_email")
    Call<ApiResponse> confirmNewEmail(
            @Header("API-KEY") String apiKey,
            @Field("user_id") String userId,
            @Field("device_id") String deviceId,
            @Field("new_email_code") String newEmailCode);


    /**
     * Returns a general ApiResponse. content_by_star_id, below, returns a List of Movie for a star
     * instead.
     */
    @GET("movies_series_by_star")
    Call<ApiResponse> getMoviesSeriesByStar(
            @Header("API-KEY") String apiKey,
            @Query("star_id") String starId,
            @Query("page") int page);

    /**
     * Favorite changes use GET with query parameters. Item kind is sent as "type", and channel
     * calls reuse the "videos_id" key for the channel id.
     */
    @GET("add_favorite")
    Call<FavoriteModel> addToFavorite(@Header("API-KEY") String apiKey,
                                      @Query("user_id") String userId,
                                      @Query("videos_id") String videoId,
                                      @Query("type") String type);

    @GET("add_favorite_channel")
    Call<FavoriteModel> addFavoriteChannel(@Header("API-KEY") String apiKey,
                                      @Query("user_id") String userId,
                                      @Query("videos_id") String channelId);

    @GET("remove_favorite_channel")
    Call<FavoriteModel> removeFavoriteChannel(@Header("API-KEY") String apiKey,
                                           @Query("user_id") String userId,
                                           @Query("videos_id") String channelId);

    @GET("favorite_channels")
    Call<List<Channel>> getFavoriteChannels(@Header("API-KEY") String apiKey,
                                       @Query("user_id") String userId);

    @GET("remove_favorite")
    Call<FavoriteModel> removeFromFavorite(@Header("API-KEY") String apiKey,
                                           @Query("user_id") String userId,
                                           @Query("videos_id") String videoId,
                                           @Query("type") String type);

    @GET("verify_favorite_list")
    Call<FavoriteModel> verifyFavoriteList(@Header("API-KEY") String apiKey,
                                      @Query("user_id") String userId,
                                      @Query("videos_id") String videoId,
                                      @Query("type") String type);

    @GET("favorite")
    Call<List<Movie>> getFavoriteList(@Header("API-KEY") String apiKey,
                                      @Query("user_id") String userId,
                                      @Query("page") int page);

    /**
     * The Java parameter names differ from the keys sent: serie_type goes out as "type" and
     * categoryId goes out as "id".
     */
    @GET("single_details")
    Call<MovieSingleDetails> getSingleDetail(@Header("API-KEY") String apiKey,
                                             @Query("type") String serie_type,
                                             @Query("id") String categoryId);

    /**
     * The content_by_*_id endpoints share one shape: an id plus a page number, returning a List of
     * Movie. They differ only in the path.
     */
    @GET("content_by_genre_id")
    Call<List<Movie>> getMovieByGenre(@Header("API-KEY") String apiKey,
                                      @Query("id") String categoryId,
                                      @Query("page") int page);

    @GET("content_by_country_id")
    Call<List<Movie>> getMovieByCountry(@Header("API-KEY") String apiKey,
                                      @Query("id") String categoryId,
                                      @Query("page") int page);

    @GET("content_by_provider_id")
    Call<List<Movie>> getMovieByProvider(@Header("API-KEY") String apiKey,
                                      @Query("id") String categoryId,
                                      @Query("page") int page);

    @GET("content_by_saga_id")
    Call<List<Movie>> getMovieBySaga(@Header("API-KEY") String apiKey,
                                      @Query("id") String categoryId,
                                      @Query("page") int page);
    @GET("content_by_star_id")
    Call<List<Movie>> getContentByStar(@Header("API-KEY") String apiKey,
                                      @Query("id") String itemId,
                                      @Query("page") int page);

    @GET("all_genre")
    Call<List<Genre>> getGenres(@Header("API-KEY") String apiKey,
                                @Query("page") int page);

    /**
     * Unlike genres, providers and sagas, countries are fetched without a page parameter.
     */
    @GET("all_country")
    Call<List<CountryModel>> getAllCountry(@Header("API-KEY") String apiKey);

    @GET("all_provider")
    Call<List<Providerstream>> getProviders(@Header("API-KEY") String apiKey,
                                @Query("page") int page);

    @GET("all_saga")
    Call<List<Saga>> getSagas(@Header("API-KEY") String apiKey,
                                            @Query("page") int page);

    /**
     * rangeFrom and rangeTo are Strings, so they are sent as given. Any filter passed as null is
     * left out of the query.
     */
    @GET("search")
    Call<SearchModel> getSearchData(
            @Header("API-KEY") String apiKey,
            @Query("q") String searchTerm,
            @Query("page") int page,
            @Query("type") String type,
            @Query("genre_id") String genreId,
            @Query("provider_id") String providerId,
            @Query("range_from") String rangeFrom,
            @Query("range_to") String rangeTo);

    /**
     * Returns the raw body for the caller to parse and close.
     */
    @GET("search_suggestions")
    Call<ResponseBody> getSearchSuggestions(
            @Header("API-KEY") String apiKey,
            @Query("q") String partialText,
            @Query("type") String type);

}
