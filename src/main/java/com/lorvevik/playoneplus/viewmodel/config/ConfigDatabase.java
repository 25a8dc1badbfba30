package com.lorvevik.playoneplus.viewmodel.config;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lorvevik.playoneplus.model.config.Configuration;

/**
 * Holds the last server configuration (configuration_table); ConfigDatabase_Impl is its Room
 * implementation.
 */
@Database(entities = {Configuration.class}, version = 1, exportSchema = false)
public abstract class ConfigDatabase extends RoomDatabase {

    public abstract ConfigDao configDao();
}
