/*
 * Room type converters that store a List<HomeContent> as one JSON string and rebuild it from that
 * string, using Gson in both directions.
 */
package com.lorvevik.playoneplus.model;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class HomeContentConverter implements Serializable {

    @TypeConverter
    public static String fromList(List<HomeContent> homeContentList) {
        Gson gson = new Gson();
        return gson.toJson(homeContentList);
    }

    @TypeConverter
    public static List<HomeContent> jsonList(String homeContentListString) {
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, which a plain List class would lose, so
        // Gson builds HomeContent objects rather than generic maps.
        Type type = new TypeToken<List<HomeContent>>() {}.getType();
        return gson.fromJson(homeContentListString, type);
    }
}
