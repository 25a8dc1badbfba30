/*
 * Retrofit callback for the live TV category list. On success it sorts the categories with
 * ComparatorRouter(2) and collects every channel except those with getPorn() "1" into one list for
 * updateChannelData. It then refreshes the category adapter. Whatever the outcome, a reconnect in
 * progress is ended: isReconnecting is cleared and the loading dialog and boot overlay are hidden.
 * Only a successful HTTP response also resyncs the UI to the current channel.
 */
package com.lorvevik.playoneplus.view;

import android.view.View;

import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.LiveTv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PlayerActivity$23 implements Callback<List<LiveTv>>{
    final PlayerActivity host;

    public PlayerActivity$23(PlayerActivity host){
        this.host=host;
    }

    /**
     * Delegates to PlayerActivity.compareLiveTvCategoryOrder.
     */
    public static int compareCategories(LiveTv a, LiveTv b){
        return orderCategories(a,b);
    }

    @Override
    public void onResponse(Call<List<LiveTv>> call,Response<List<LiveTv>> response){
        if(!response.isSuccessful()){if(host.isReconnecting){
                host.isReconnecting=!true;host.hideLoadingDialog();
                if(host.bootOverlay!=null){
                    host.bootOverlay.setVisibility(View.GONE);}
            }
            return;
        }
        List<LiveTv> liveTvList=response.body();
        // Sorts the response body list in place. Channel order follows that sorted category order.
        if(liveTvList!=null){Collections.sort(liveTvList,new ComparatorRouter(2));ArrayList<Channel> allChannels=new ArrayList<>();
            for(LiveTv liveTv:liveTvList){
                for(Channel channel:liveTv.getChannels()){
                    if(!"1".equals(channel.getPorn())){allChannels.add(channel);
                    }
                }
            }host.updateChannelData(allChannels);
            if(host.categoryAdapter!=null){
                host.categoryAdapter.notifyDataSetChanged();
            }
        }
        if(host.isReconnecting){host.isReconnecting=!true;host.hideLoadingDialog();if(host.bootOverlay!=null){
                host.bootOverlay.setVisibility(View.GONE);
            }
            // Exceptions from the resync are swallowed, so the reconnect cleanup above still
            // counts as done.
            try{ host.syncUiWithCurrentChannelAfterVlcReconnect("fetchAndUpdateChannelData");}catch(Exception ignored){}
        }
    }
    @Override
    public void onFailure(Call<List<LiveTv>> call,Throwable t){if (host.isReconnecting) {
            host.isReconnecting=!true;host.hideLoadingDialog();if(host.bootOverlay!=null){
                host.bootOverlay.setVisibility(View.GONE);}
        }
    }
    private static int orderCategories(LiveTv a, LiveTv b){ return PlayerActivity.compareLiveTvCategoryOrder(a,b);
    }
}
