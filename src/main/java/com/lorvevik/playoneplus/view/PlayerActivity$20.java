/*
 * Click handler that toggles the channel list. When channelsListLayout is visible it hides the
 * list and, on SDK Q and lower, turns the mini player off 120 ms later. Otherwise
 * PlayerActivity$20$1 opens the list after 2000 ms.
 */
package com.lorvevik.playoneplus.view;

import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

class PlayerActivity$20 implements View.OnClickListener{
    final PlayerActivity host;
    final LinearLayout channelsListLayout;

    public PlayerActivity$20(PlayerActivity host,LinearLayout channelsListLayout){
        this.host=host;
        this.channelsListLayout=channelsListLayout;
    }

    @Override
    public void onClick(View v){
        if(channelsListLayout.getVisibility()==View.VISIBLE){
            host.hideChannelList();
            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
                host.mainHandler.postDelayed(() -> invokeToggleMiniPlayer(this), 120);
            }
        }
        else{new Handler().postDelayed(new PlayerActivity$20$1(this),2000);}}
    private void disableMiniPlayer(){
        host.toggleMiniPlayer(false);
    }
    public static void invokeToggleMiniPlayer(PlayerActivity$20 _this){
        _this.disableMiniPlayer();
    }
}
