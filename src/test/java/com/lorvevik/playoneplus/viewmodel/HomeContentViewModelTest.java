/*
 * Inserts two HomeContentList values with the same id 1 through HomeContentViewModel and watches
 * its LiveData. After the second insert, the observed list must hold that value's two rows, led by
 * "Canais", which shows the later insert replaced the cached rows rather than adding to them.
 */
package com.lorvevik.playoneplus.viewmodel;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.model.HomeContent;
import com.lorvevik.playoneplus.model.HomeContentList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The home rows are cached, each refresh replacing the last under the same id. */
@RunWith(RobolectricTestRunner.class)
public class HomeContentViewModelTest {

    @Test
    public void aRefreshUnderTheSameIdReplacesTheCachedRows() throws Exception {
        HomeContentViewModel viewModel = new HomeContentViewModel(RuntimeEnvironment.getApplication());
        AtomicReference<HomeContentList> seen = new AtomicReference<>();
        // observeForever needs no lifecycle owner; seen always holds the latest emitted value.
        viewModel.getHomeContentLiveData().observeForever(seen::set);

        viewModel.insert(rows("[{\"id\":\"1\",\"title\":\"Lançamentos\",\"type\":\"movie\",\"content\":[{\"id\":\"7\",\"title\":\"Filme A\"}]}]"));
        // Waiting for the first value keeps the two inserts in order.
        StandInRule.await(() -> seen.get() != null);
        viewModel.insert(rows("[{\"id\":\"2\",\"title\":\"Canais\",\"type\":\"tv\",\"content\":[]},{\"id\":\"3\",\"title\":\"Séries\",\"type\":\"tvseries\"}]"));
        // The first value had one row, so a size of 2 means the second insert has been delivered.
        StandInRule.await(() -> seen.get().getHomeContentList().size() == 2);

        HomeContent first = seen.get().getHomeContentList().get(0);
        assertEquals("Canais", first.getTitle());
        assertEquals("tv", first.getType());
    }

    private static HomeContentList rows(String json) {
        // The anonymous TypeToken subclass keeps the generic List<HomeContent> type for Gson.
        List<HomeContent> rows = new Gson().fromJson(json, new TypeToken<List<HomeContent>>() {}.getType());
        HomeContentList list = new HomeContentList();
        // Every call uses id 1, which is what makes the second insert replace the first.
        list.setHomeContentId(1);
        list.setHomeContentList(rows);
        return list;
    }
}
