/*
 * Holds a HomeContentRepository built from the application and forwards insert, update and
 * delete-all calls to it. The LiveData is fetched from the repository once in the constructor, and
 * that same instance is returned to every observer for the ViewModel's lifetime.
 */
package com.lorvevik.playoneplus.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lorvevik.playoneplus.model.HomeContentList;

public class HomeContentViewModel extends AndroidViewModel {

    private HomeContentRepository repository;
    private LiveData<HomeContentList> homeContentLiveData;


    public HomeContentViewModel(Application application) {
        super(application);
        repository = new HomeContentRepository(application);
        homeContentLiveData = repository.getHomeContentLiveData();
    }

    public void insert(HomeContentList homeContentList){
        repository.insert(homeContentList);
    }

    public void update(HomeContentList homeContentList){
        repository.update(homeContentList);
    }

    /**
     * Delete-all maps onto the repository's delete method.
     */
    public void deleteAll(){
        repository.delete();
    }

    public LiveData<HomeContentList> getHomeContentLiveData() {
        return homeContentLiveData;
    }
}
