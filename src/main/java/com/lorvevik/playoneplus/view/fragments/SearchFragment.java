/*
 * Runs a filtered catalog search against the remote search API and shows the hits as up to three
 * leanback rows: movies, series and live channels. applySearch stores the normalized filters and
 * starts executeSearch, whose response fills `items`. That list may then be topped up by a retry
 * with an alternative term, by a star lookup, or both, before loadRows rebuilds the visible rows
 * from it. Every network callback checks the generation number it captured, so only the newest
 * search can touch `items` or the adapter. Clicking a card opens the details screen for movies and
 * series, or the player for channels.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.DetailsActivity;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.model.PlaybackModel;
import com.lorvevik.playoneplus.model.SearchContent;
import com.lorvevik.playoneplus.model.SearchModel;
import com.lorvevik.playoneplus.model.TvModel;
import com.lorvevik.playoneplus.model.api.TvSearchApiService;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.utils.SmartSearch;
import com.lorvevik.playoneplus.view.PlayerActivity;
import com.lorvevik.playoneplus.view.presenter.SearchCardPresenter;
import com.lorvevik.playoneplus.view.presenter.TvSearchPresenter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends RowsSupportFragment {

  private static final String TAG = "SearchFragment";

  /**
   * Results of the current search only, in arrival order; cleared at the start of every search and
   * shared by the main, alternative and star callbacks before loadRows reads it.
   */
  private final List<SearchContent> items = new ArrayList<>();
  /**
   * Bumped once per executeSearch; callbacks holding a smaller value return without touching the
   * UI.
   */
  private int requestGeneration = 0;

  /**
   * Normalized copies of the last applySearch arguments, where empty strings and zeros mean the
   * filter is off; apiType and shouldFetchStars read them to decide what to request.
   */
  private String currentQuery = "";
  private String currentType = "all";
  private String currentGenreId = "";
  private String currentProviderId = "";
  private int currentYearFrom = 0;
  private int currentYearTo = 0;
  private int currentAgeMax = 0;
  private String currentCountryId = "";
  private String currentRatingMin = "";
  private boolean currentKids = false;

  private ArrayObjectAdapter rowsAdapter;

  private String movieHeader = "";
  private String tvSeriesHeader = "";
  private String tvHeader = "";

  /**
   * Header titles are resolved once here, and the rows adapter must exist before applySearch,
   * since executeSearch clears it straight away.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    movieHeader = getString(R.string.movie_header);
    tvSeriesHeader = getString(R.string.tvseries_header);
    tvHeader = getString(R.string.tv_header);
    rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
    setAdapter(rowsAdapter);
    setOnItemViewClickedListener(getDefaultItemViewClickedListener());
  }

  public void applySearch(
      String query,
      String type,
      String genreId,
      String providerId,
      int yearFrom,
      int yearTo,
      int ageMax,
      String countryId,
      String ratingMin,
      boolean kidsOnly) {

    // Null inputs become the "off" values, and the query is trimmed so a blank query counts as
    // empty in shouldFetchStars.
    currentQuery = query == null ? "" : query.trim();
    currentType = type == null ? "all" : type;
    currentGenreId = genreId == null ? "" : genreId;
    currentProviderId = providerId == null ? "" : providerId;
    currentYearFrom = yearFrom;
    currentYearTo = yearTo;
    // A negative age limit is clamped to 0, which the rest of the class treats as no limit.
    currentAgeMax = Math.max(0, ageMax);
    currentCountryId = countryId == null ? "" : countryId;
    currentRatingMin = ratingMin == null ? "" : ratingMin;
    currentKids = kidsOnly;

    executeSearch();
  }

  private void executeSearch() {
    // Cada busca ganha uma geracao; respostas de buscas antigas sao ignoradas.
    final int generation = ++requestGeneration;
    // Emptying both the list and the adapter here removes the previous results from the screen
    // while the new request is still pending.
    items.clear();
    rowsAdapter.clear();

    TvSearchApiService searchApi =
        RetrofitClient.getRetrofitInstance().create(TvSearchApiService.class);

    String apiType = apiType(currentType);
    // Years of 0 or less are sent as empty strings, so for example yearFrom 0 and yearTo 2010 send
    // "" and "2010".
    String yearFromParam = currentYearFrom > 0 ? String.valueOf(currentYearFrom) : "";
    String yearToParam = currentYearTo > 0 ? String.valueOf(currentYearTo) : "";
    DebugLog.d(
        TAG,
        "Busca TV: type="
            + apiType
            + " q="
            + currentQuery
            + " age_max="
            + currentAgeMax
            + " kids="
            + currentKids
            + " year="
            + yearFromParam
            + "-"
            + yearToParam
            + " genre="
            + currentGenreId
            + " provider="
            + currentProviderId);
    Call<SearchModel> call =
        searchApi.getSearchData(
            AppConfig.API_KEY,
            currentQuery,
            1,
            apiType,
            currentGenreId,
            currentProviderId,
            yearFromParam,
            yearToParam,
            currentAgeMax,
            currentCountryId,
            currentRatingMin,
            currentKids ? 1 : 0);

    call.enqueue(
        new Callback<SearchModel>() {
          @Override
          public void onResponse(Call<SearchModel> requestCall, Response<SearchModel> response) {
            if (generation != requestGeneration) {
              return;
            }
            // `items` was cleared above and nothing has been added yet, so an HTTP error or empty
            // body leaves the screen with no rows.
            if (!response.isSuccessful() || response.body() == null) {
              loadRows();
              return;
            }
            SearchModel result = response.body();
            processMainResponse(result);
            // Se a consulta exata vier vazia, repete com o termo alternativo.
            String alternativeQuery = SmartSearch.fallbackTerm(currentQuery);
            // The retry runs only when the exact query found nothing and the alternative is
            // non-empty and differs from it ignoring case, so the same term is never sent twice.
            if (items.isEmpty()
                && !alternativeQuery.isEmpty()
                && !alternativeQuery.equalsIgnoreCase(currentQuery)) {
              fetchAlternative(generation, alternativeQuery);
              return;
            }
            finishSearch(generation);
          }

          @Override
          public void onFailure(Call<SearchModel> requestCall, Throwable t) {
            if (generation == requestGeneration) {
              loadRows();
            }
          }
        });
  }

  /**
   * Shared final step of the main and alternative paths: it adds a star lookup only when the
   * search has a query and no filters, and otherwise shows the rows at once.
   */
  private void finishSearch(final int generation) {
    if (generation != requestGeneration) {
      return;
    }
    if (shouldFetchStars()) {
      fetchStarData(generation);
      return;
    }
    loadRows();
  }

  /**
   * Sends the alternative term with the same type and filters as the main request. Because it runs
   * only when `items` is empty, its results need no duplicate check before being appended.
   */
  private void fetchAlternative(final int generation, String alternativeQuery) {
    TvSearchApiService searchApi =
        RetrofitClient.getRetrofitInstance().create(TvSearchApiService.class);
    String apiType = apiType(currentType);
    String yearFromParam = currentYearFrom > 0 ? String.valueOf(currentYearFrom) : "";
    String yearToParam = currentYearTo > 0 ? String.valueOf(currentYearTo) : "";

    Call<SearchModel> call = searchApi.getSearchData(
        AppConfig.API_KEY, alternativeQuery, 1, apiType,
        currentGenreId, currentProviderId, yearFromParam, yearToParam,
        currentAgeMax, currentCountryId, currentRatingMin, currentKids ? 1 : 0);

    call.enqueue(new Callback<SearchModel>() {
      @Override
      public void onResponse(Call<SearchModel> requestCall, Response<SearchModel> response) {
        if (generation != requestGeneration) {
          return;
        }
        if (response.isSuccessful() && response.body() != null) {
          SearchModel result = response.body();
          if (result.getMovie() != null) {
            for (Movie m : result.getMovie()) {
              // Hits are kept only when their title matches the original query, not the
              // alternative term.
              if (SmartSearch.matches(m.getTitle(), currentQuery)) {
                items.add(fromMovie(m, "movie"));
              }
            }
          }
          if (result.getTvseries() != null) {
            for (Movie m : result.getTvseries()) {
              if (SmartSearch.matches(m.getTitle(), currentQuery)) {
                items.add(fromMovie(m, "tvseries"));
              }
            }
          }
          if (result.getTvChannels() != null) {
            for (TvModel tv : result.getTvChannels()) {
              if ("1".equals(tv.getPorn())) {
                continue;
              }
              if (SmartSearch.matches(tv.getTvName(), currentQuery)) {
                SearchContent c = new SearchContent(
                    tv.getLiveTvId(), tv.getTvName(), tv.getDescription(),
                    tv.getSlug(), tv.getSlug(), "tv", tv.getStreamUrl(),
                    tv.getStreamFrom(), tv.getPosterUrl(), tv.getPosterUrl(), tv.getEpg());
                c.setRelease("");
                c.setProvider("");
                items.add(c);
              }
            }
          }
        }
        // Called on both success and failure so the search still finishes; finishSearch repeats
        // the generation check, which covers the failure path here.
        finishSearch(generation);
      }

      @Override
      public void onFailure(Call<SearchModel> requestCall, Throwable t) {
        finishSearch(generation);
      }
    });
  }

  /**
   * Stars are fetched only for a non-empty query that is not limited to live channels and has
   * every filter off. For example, "matrix" with type "all" and no filters qualifies, while the
   * same query with kidsOnly set does not.
   */
  private boolean shouldFetchStars() {
    if (currentQuery.isEmpty() || "live".equals(currentType)) {
      return false;
    }
    return !currentKids
        && currentAgeMax <= 0
        && currentGenreId.isEmpty()
        && currentProviderId.isEmpty()
        && currentYearFrom == 0
        && currentYearTo == 0
        && currentCountryId.isEmpty()
        && currentRatingMin.isEmpty();
  }

  /**
   * Sends type "star" with all filters blank and the kids flag 0, which matches the state
   * shouldFetchStars already required.
   */
  private void fetchStarData(final int generation) {
    TvSearchApiService searchApi =
        RetrofitClient.getRetrofitInstance().create(TvSearchApiService.class);

    Call<SearchModel> call =
        searchApi.getSearchData(
            AppConfig.API_KEY,
            currentQuery,
            1,
            "star",
            "",
            "",
            "",
            "",
            0,
            "",
            "",
            0);

    call.enqueue(
        new Callback<SearchModel>() {
          @Override
          public void onResponse(Call<SearchModel> requestCall, Response<SearchModel> response) {
            if (generation != requestGeneration) {
              return;
            }
            // Without a usable star list, the main and alternative results gathered so far are
            // shown unchanged.
            if (!response.isSuccessful()
                || response.body() == null
                || response.body().getStars() == null) {
              loadRows();
              return;
            }

            for (Movie item : response.body().getStars()) {
              // A star entry counts as a series only when its series flag is "1"; anything else is
              // treated as a movie.
              String type = "1".equals(item.getIsTvseries()) ? "tvseries" : "movie";
              // Keeps the chosen type: "movie" drops series entries and "series" drops movie
              // entries, while "all" keeps both.
              if ("movie".equals(currentType) && !"movie".equals(type)) {
                continue;
              }
              if ("series".equals(currentType) && !"tvseries".equals(type)) {
                continue;
              }
              SearchContent content = fromMovie(item, type);
              // Skips entries already returned by the main or alternative search, so a title shows
              // up only once per type.
              if (!containsResult(content.getId(), content.getType())) {
                items.add(content);
              }
            }
            loadRows();
          }

          @Override
          public void onFailure(Call<SearchModel> requestCall, Throwable t) {
            if (generation == requestGeneration) {
              loadRows();
            }
          }
        });
  }

  // Adiciona a `items` os filmes, series e canais da resposta; canais marcados
  // como adultos ficam de fora. A separacao em linhas acontece em loadRows().
  private void processMainResponse(SearchModel result) {
    List<Movie> returnedMovies = result.getMovie();
    List<Movie> returnedTvSeries = result.getTvseries();
    List<TvModel> returnedTv = result.getTvChannels();

    if (returnedMovies != null) {
      for (Movie m : returnedMovies) {
        items.add(fromMovie(m, "movie"));
      }
    }
    if (returnedTvSeries != null) {
      for (Movie m : returnedTvSeries) {
        items.add(fromMovie(m, "tvseries"));
      }
    }
    if (returnedTv != null) {
      for (TvModel m : returnedTv) {
        if ("1".equals(m.getPorn())) {
          continue;
        }
        SearchContent c = new SearchContent(
            m.getLiveTvId(),
            m.getTvName(),
            m.getDescription(),
            m.getSlug(),
            m.getSlug(),
            "tv",
            m.getStreamUrl(),
            m.getStreamFrom(),
            m.getPosterUrl(),
            m.getPosterUrl(),
            m.getEpg());
        // Channel entries get an empty release and provider rather than values taken from the
        // channel.
        c.setRelease("");
        c.setProvider("");
        items.add(c);
      }
    }
  }

  /**
   * Rebuilds every row from `items`: rows always appear in the order movies, series, channels,
   * empty rows are left out, and entries of any other type are dropped.
   */
  private void loadRows() {
    rowsAdapter.clear();

    ArrayObjectAdapter movieRow = new ArrayObjectAdapter(new SearchCardPresenter());
    ArrayObjectAdapter tvSeriesRow = new ArrayObjectAdapter(new SearchCardPresenter());
    // Channel cards use their own presenter, while movie and series cards share
    // SearchCardPresenter.
    ArrayObjectAdapter tvRow = new ArrayObjectAdapter(new TvSearchPresenter());

    for (SearchContent content : items) {
      switch (content.getType()) {
        case "movie":
          movieRow.add(content);
          break;
        case "tvseries":
          tvSeriesRow.add(content);
          break;
        case "tv":
          tvRow.add(content);
          break;
        default:
          break;
      }
    }

    if (movieRow.size() > 0) {
      rowsAdapter.add(new ListRow(new HeaderItem(movieHeader), movieRow));
    }
    if (tvSeriesRow.size() > 0) {
      rowsAdapter.add(new ListRow(new HeaderItem(tvSeriesHeader), tvSeriesRow));
    }
    if (tvRow.size() > 0) {
      rowsAdapter.add(new ListRow(new HeaderItem(tvHeader), tvRow));
    }
  }

  /**
   * Maps the UI type to the API type. The kids flag overrides the type and always searches movies,
   * series and live. For example, type "movie" with kidsOnly returns "movieserieslive".
   */
  private String apiType(String type) {
    if (currentKids) {
      return "movieserieslive";
    }
    switch (type) {
      case "movie":
        return "movie";
      case "series":
        return "series";
      case "live":
        return "live";
      default:
        // Sem tipo especifico: com qualquer filtro ativo, busca apenas filmes e series.
        boolean hasFilters =
            !currentGenreId.isEmpty()
                || !currentProviderId.isEmpty()
                || currentYearFrom > 0
                || currentYearTo > 0
                || currentAgeMax > 0
                || !currentCountryId.isEmpty()
                || !currentRatingMin.isEmpty();
        // With type "all" and only yearFrom 2000 set, this returns "movieseries"; with no filter
        // at all it returns "movieserieslive".
        return hasFilters ? "movieseries" : "movieserieslive";
    }
  }

  /**
   * Movie and series entries carry no stream data, so the stream URL, stream source and EPG are
   * empty strings. The age rating and rating fill the two middle fields, which channel entries
   * fill with the slug.
   */
  private SearchContent fromMovie(Movie movie, String type) {
    SearchContent content =
        new SearchContent(
            movie.getVideosId(),
            movie.getTitle(),
            movie.getDescription(),
            movie.getIdade(),
            movie.getRating(),
            type,
            "",
            "",
            movie.getThumbnailUrl(),
            movie.getPosterUrl(),
            "");
    content.setRelease(movie.getRelease());
    content.setProvider(movie.getProvider());
    return content;
  }

  /**
   * Linear scan that needs both id and type to match, so the same id listed as a movie and as a
   * series counts as two results.
   */
  private boolean containsResult(String id, String type) {
    for (SearchContent item : items) {
      if (item != null
          && id != null
          && id.equals(item.getId())
          && type != null
          && type.equals(item.getType())) {
        return true;
      }
    }
    return false;
  }

  private OnItemViewClickedListener getDefaultItemViewClickedListener() {
    return (itemViewHolder, item, rowViewHolder, row) -> handleItemClick(itemViewHolder, item, rowViewHolder, row);
  }

  /**
   * Package-private, so it can be called directly as well as through the row click listener.
   * Clicks on anything other than a SearchContent are ignored.
   */
  void handleItemClick(
      Presenter.ViewHolder itemViewHolder,
      Object item,
      RowPresenter.ViewHolder rowViewHolder,
      Row row) {
    if (!(item instanceof SearchContent)) {
      return;
    }
    SearchContent content = (SearchContent) item;
    try {
      switch (content.getType()) {
        case "movie":
        case "tvseries":
          Intent detailIntent = new Intent(getActivity(), DetailsActivity.class);
          detailIntent.putExtra("id", content.getId());
          detailIntent.putExtra("type", content.getType());
          detailIntent.putExtra("name", content.getTitle());
          detailIntent.putExtra("description", content.getDescription());
          detailIntent.putExtra("thumbImage", content.getThumbnailUrl());
          detailIntent.putExtra("posterImage", content.getPosterUrl());
          startActivity(detailIntent);
          break;
        case "tv":
          Intent tvIntent = new Intent(getActivity(), PlayerActivity.class);
          PlaybackModel playbackModel = new PlaybackModel();
          // The channel id must parse as a long, both here and for the stored preference. A
          // non-numeric id throws, the catch below logs it, and no screen is opened.
          playbackModel.setId(Long.parseLong(content.getId()));
          playbackModel.setLiveTvId(content.getId());
          playbackModel.setTitle(content.getTitle());
          playbackModel.setDescription(content.getDescription());
          playbackModel.setCategory("tv");
          playbackModel.setVideoType(content.getStreamFrom());
          playbackModel.setVideoUrl(content.getStreamUrl());
          playbackModel.setCardImageUrl(content.getPosterUrl());
          playbackModel.setBgImageUrl(content.getThumbnailUrl());
          playbackModel.setIsPaid("0");
          playbackModel.setEpg(content.getEpg());
          // Stores the chosen channel id in the "MyFilmesTV" preferences before the player starts,
          // using apply so the write is asynchronous.
          SharedPreferences channelPrefs =
              requireActivity().getSharedPreferences("MyFilmesTV", android.content.Context.MODE_PRIVATE);
          channelPrefs
              .edit()
              .putLong("SELECTED_CHANNEL_ID", Long.parseLong(content.getId()))
              .apply();
          tvIntent.putExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE", playbackModel);
          startActivity(tvIntent);
          break;
        default:
          break;
      }
    } catch (Exception e) {
      DebugLog.w(TAG, "Falha ao abrir resultado", e);
    }
  }
}
