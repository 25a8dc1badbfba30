package com.lorvevik.playoneplus.viewmodel;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lorvevik.playoneplus.model.HomeContentList;

/**
 * Cache of the home screen rows; HomeContentDatabase_Impl is its Room implementation.
 */
@Database(entities = {HomeContentList.class}, version = 1, exportSchema = false)
public abstract class HomeContentDatabase extends RoomDatabase {

    public abstract HomeContentDao homeContentDao();
}
