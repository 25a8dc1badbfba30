package com.lorvevik.playoneplus.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.lorvevik.playoneplus.model.HomeContentList;

@Dao
public interface HomeContentDao {

    /**
     * REPLACE, because the home screen stores every refresh under the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(HomeContentList homeContentList);

    @Update
    void update(HomeContentList homeContentList);

    @Query("DELETE FROM home_content_table")
    void deleteAll();

    /**
     * The first row, or null while nothing is cached.
     */
    @Query("SELECT * FROM home_content_table")
    LiveData<HomeContentList> getHomeContentLiveData();
}
