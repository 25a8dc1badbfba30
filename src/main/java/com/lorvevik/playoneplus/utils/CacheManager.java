/*
 * Persists the channel list as one JSON string in the ChannelCache preferences, using Gson. Saving
 * flattens the channels of every LiveTv category into a single list, so the category grouping is
 * not kept. Loading parses that string back into a list of Channel.
 */
package com.lorvevik.playoneplus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.LiveTv;

import java.util.ArrayList;
import java.util.List;

public class CacheManager {
    private static final String PREF_NAME = "ChannelCache";
    private static final String KEY_CHANNELS = "Channels";

    /**
     * Returns a new empty list when nothing has been saved yet, so callers get a non-null list in
     * that case.
     */
    public static List<Channel> loadChannelsFromCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String channelsJson = prefs.getString(KEY_CHANNELS, null);
        if (channelsJson == null) {
            return new ArrayList<>();
        }
        return gson.fromJson(channelsJson, new TypeToken<List<Channel>>() {}.getType());
    }

    public static void saveChannelsToCache(Context context, List<LiveTv> allChannels) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        List<Channel> flattenedChannels = new ArrayList<>();
        // Categories with a null channel list are skipped. Channels are appended in category
        // order, and duplicates across categories are kept.
        for (LiveTv category : allChannels) {
            if (category.getChannels() != null) {
                flattenedChannels.addAll(category.getChannels());
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Replaces any previously cached list; apply() writes to disk asynchronously.
        editor.putString(KEY_CHANNELS, gson.toJson(flattenedChannels));
        editor.apply();
    }
}
