/*
 * Posted by the channel-list click handler. It hides the loading dialog and shows the list, plus
 * the mini player on SDK Q and lower. It sets the current channel's adapter position when found,
 * then marks the adapter open and focuses the playing channel.
 */
package com.lorvevik.playoneplus.view;

import android.os.Build;

class PlayerActivity$20$1 implements Runnable{
    final PlayerActivity$20 owner;

    public PlayerActivity$20$1(PlayerActivity$20 owner){
        this.owner=owner;
    }

    @Override
    public void run(){owner.host.hideLoadingDialog();
        owner.host.showChannelList();if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
            owner.host.toggleMiniPlayer(true);
        }
        if(owner.host.currentChannel!=null){
            int channelPosition=owner.host.channelAdapter.findPositionById(owner.host.currentChannel.getLiveTvId());
            if(channelPosition!=-1){
                PlayerActivity.currentChannelPosition=channelPosition;owner.host.channelAdapter.setCurrentChannelPosition(channelPosition);}
        }owner.host.channelAdapter.setChannelListOpen(true);owner.host.channelAdapter.focusPlayingChannelOnOpen();
    }
}
