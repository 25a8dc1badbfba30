package com.lorvevik.playoneplus.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.lorvevik.playoneplus.model.HomeContentList;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the cached home rows as LiveData and writes them off the main thread.
 */
public class HomeContentRepository {

    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    private final HomeContentDao homeContentDao;
    private final LiveData<HomeContentList> homeContentLiveData;

    public HomeContentRepository(Application application) {
        // One database per repository: its LiveData is told of the writes made through it.
        homeContentDao = Room.databaseBuilder(application, HomeContentDatabase.class, "home_content_database")
                .fallbackToDestructiveMigration()
                .build()
                .homeContentDao();
        homeContentLiveData = homeContentDao.getHomeContentLiveData();
    }

    public LiveData<HomeContentList> getHomeContentLiveData() {
        return homeContentLiveData;
    }

    public void insert(HomeContentList homeContentList) {
        WRITER.execute(() -> homeContentDao.insert(homeContentList));
    }

    public void update(HomeContentList homeContentList) {
        WRITER.execute(() -> homeContentDao.update(homeContentList));
    }

    public void delete() {
        WRITER.execute(homeContentDao::deleteAll);
    }
}
