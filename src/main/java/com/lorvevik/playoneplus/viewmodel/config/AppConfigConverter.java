/*
 * Lets Room store an AppConfig in a text column as Gson JSON and rebuild it on read.
 * ConfigDao_Impl calls fromList when binding the app_config column and jsonList when reading it.
 */
package com.lorvevik.playoneplus.viewmodel.config;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevik.playoneplus.model.config.AppConfig;

import java.io.Serializable;
import java.lang.reflect.Type;

public class AppConfigConverter implements Serializable {
    @TypeConverter
    public static String fromList(AppConfig appConfig){
        Gson gson = new Gson();
        String json = gson.toJson(appConfig);  // convert appConfig to json
        return json;
    }
    @TypeConverter
    public static AppConfig jsonList(String value){
        final Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the AppConfig type, which Gson uses to choose
        // the deserializer.
        final Type type = new TypeToken<AppConfig>() {}.getType();
        return gson.fromJson(value, type);
    }
}
