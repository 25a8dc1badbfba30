/*
 * Builds the live-channel rows of a browse page. onCreate attaches an empty rows adapter and
 * requests the channel categories. A successful reply that arrives while the fragment is still
 * attached goes to showCategories, which sorts a copy with compareChannels and adds one row per
 * category that keeps at least one channel after filtering. Each row's header id is the category
 * id, and its cards use FavoriteChannelPresenter. A failed request is only logged, so the page
 * stays without rows.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.os.Bundle;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.LiveTv;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.presenter.FavoriteChannelPresenter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Live channel rows of the classic browse page: one row per category of
 * all_tv_channel_by_category, in the categories' order, with channel cards that play the channel
 * when clicked (FavoriteChannelPresenter). Adult channels (porn "1") are left out, as they are
 * outside the PIN-protected list everywhere.
 */
public class CustomRowsFragment extends RowsSupportFragment {

    private static final String TAG = "CustomRowsFragment";

    /**
     * One adapter holds every row of the page. It is set in onCreate, before the request starts,
     * and rows are appended to it when the reply arrives.
     */
    private final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAdapter(rowsAdapter);
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        apiService.getLiveTvCategories(AppConfig.getApiKey()).enqueue(new Callback<List<LiveTv>>() {
            @Override
            public void onResponse(Call<List<LiveTv>> call, Response<List<LiveTv>> response) {
                // The reply can come back after the fragment has been detached. showCategories
                // calls requireContext, which would throw at that point, so the reply is dropped
                // instead.
                if (response.isSuccessful() && response.body() != null && isAdded()) {
                    showCategories(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<LiveTv>> call, Throwable t) {
                DebugLog.e(TAG, "error: " + t.getLocalizedMessage());
            }
        });
    }

    private void showCategories(List<LiveTv> categories) {
        // Sorting a copy leaves the response's own list in its received order.
        List<LiveTv> sorted = new ArrayList<>(categories);
        sorted.sort(CustomRowsFragment::compareChannels);
        for (LiveTv category : sorted) {
            // A null category, or one sent without a channel list, is skipped rather than shown as
            // an empty row.
            if (category == null || category.getChannels() == null) continue;
            ArrayObjectAdapter channels = new ArrayObjectAdapter(new FavoriteChannelPresenter(requireContext()));
            for (Channel channel : category.getChannels()) {
                // Only a porn value of exactly "1" removes a channel. A null or any other value
                // keeps it.
                if (channel != null && !"1".equals(channel.getPorn())) channels.add(channel);
            }
            // A category with only adult channels gets no row.
            if (channels.size() > 0) {
                // The row header carries the category id as its id, next to the category title.
                rowsAdapter.add(new ListRow(new HeaderItem(category.getLiveTvCategoryIdAsLong(), category.getTitle()), channels));
            }
        }
    }

    /**
     * Categories by their sort order, then by id; a missing category goes last.
     */
    public static int compareChannels(LiveTv first, LiveTv second) {
        // A null category counts as Integer.MAX_VALUE, so it sorts after every real sort order.
        // For example, orders 2 and 5 put the first category ahead, whatever their ids.
        int order = Integer.compare(first == null ? Integer.MAX_VALUE : first.getSortOrderSafe(),
                second == null ? Integer.MAX_VALUE : second.getSortOrderSafe());
        if (order != 0) return order;
        // On equal sort orders the ids decide: sort order 1 with ids 5 and 3 puts id 3 first. Two
        // null categories compare as 0 on both keys.
        return Long.compare(first == null ? Long.MAX_VALUE : first.getLiveTvCategoryIdAsLong(),
                second == null ? Long.MAX_VALUE : second.getLiveTvCategoryIdAsLong());
    }
}
