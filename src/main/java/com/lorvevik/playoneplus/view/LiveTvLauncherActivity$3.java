package com.lorvevik.playoneplus.view;

import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.LiveTv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LiveTvLauncherActivity$3
implements Callback<List<LiveTv>> {
    final LiveTvLauncherActivity outer;
    final int attempt;

    public LiveTvLauncherActivity$3(LiveTvLauncherActivity outer, int n) {
        this.outer = outer;
        this.attempt = n;
    }

    @Override
    public void onResponse(Call<List<LiveTv>> call, Response<List<LiveTv>> response) {
        if (this.outer.isFinishing() || this.outer.isDestroyed()) return;
        if (!response.isSuccessful() || response.body() == null || response.body().isEmpty()) {
            this.retryOrGoToMain(this.attempt);
            return;
        }
        List<LiveTv> data = response.body();
        ArrayList<Channel> channels = new ArrayList<Channel>();
        for (LiveTv category : data) {
            if (category.getChannels() == null) continue;
            for (Channel c : category.getChannels()) {
                if ("1".equals(c.getPorn())) continue;
                channels.add(c);
            }
        }
        if (channels.isEmpty()) {
            this.retryOrGoToMain(this.attempt);
            return;
        }
        Collections.sort(channels, (left, right) -> Integer.compare(left.getNumber(), right.getNumber()));
        Channel first = (Channel)channels.get(0);
        this.outer.ui.post(() -> this.outer.startPlayerFromChannel(first));
    }

    @Override
    public void onFailure(Call<List<LiveTv>> call, Throwable t) {
        if (this.outer.isFinishing() || this.outer.isDestroyed()) return;
        this.retryOrGoToMain(this.attempt);
    }

    private void retryOrGoToMain(int n) {
        if (n + 1 < 2) {
            this.outer.ui.postDelayed(() -> this.outer.fetchFirstChannelFromApiOrOpenMain(n + 1), 1500L);
        } else {
            this.outer.openMainAndFinish();
        }
    }

}
