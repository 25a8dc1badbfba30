/*
 * Key listener for the channel list that handles D-pad moves. RIGHT sends focus to the today EPG
 * tab, clicks it and centres it. DOWN on the last item wraps to 0, and UP on the first wraps to
 * the last, both through centerAndFocusChannelListPosition. The position comes from the focused
 * child's view holder. A missing layout manager, focus or holder, or position -1, returns false so
 * normal handling applies. The other methods load or show EPG data for host.getCurrentChannel().
 */
package com.lorvevik.playoneplus.view;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevik.playoneplus.model.Channel;

import java.util.ArrayList;

class PlayerActivity$19 implements View.OnKeyListener{
    final PlayerActivity host;

    public PlayerActivity$19(PlayerActivity host){
        this.host=host;
    }

    @Override
    public boolean onKey(View v,int keyCode,KeyEvent event){
        // If todayTabView is null, RIGHT falls through to the DOWN and UP checks, which do not
        // match, so false is returned.
        RecyclerView.LayoutManager layoutManager=host.channelsRecyclerView.getLayoutManager();if(layoutManager==null)return false;View focusedChild=host.channelsRecyclerView.getFocusedChild();if(focusedChild==null)return false;RecyclerView.ViewHolder holder=host.channelsRecyclerView.getChildViewHolder(focusedChild);if(holder==null)return false;int currentPosition=holder.getAdapterPosition();if(currentPosition==-1)return false;if(event.getAction()==KeyEvent.ACTION_DOWN)
        { if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) {
            if(host.todayTabView!=null){
                host.todayTabView.requestFocus();host.todayTabView.performClick();host.centerTodayEpgTab();return true;}
        }
            // With a single item, position 0 is also the last, so DOWN centres and focuses
            // position 0 again.
            if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){if (currentPosition==layoutManager.getItemCount()-1){host.centerAndFocusChannelListPosition(0);
                return true; }}
            else if(keyCode==KeyEvent.KEYCODE_DPAD_UP){ if(currentPosition==0) {int lastPosition=layoutManager.getItemCount()-1;host.centerAndFocusChannelListPosition(lastPosition);
                return true;}}
        }
        return false;
    }
    /**
     * After 100 ms on host.handler this calls showEpgForCurrentChannel, which does nothing when
     * there is no current channel.
     */
    private void updateEpgAfterNavigation(){host.handler.postDelayed(() -> invokeUpdateEpgAfterNavigation(this),100);}
    private void updateEpgForCurrentChannel(){
        Channel currentChannel=host.getCurrentChannel();
        if(currentChannel!=null&&currentChannel.getEpg()!=null){
            String epgUrl=currentChannel.getEpg();host.fetchEpgData(epgUrl);
        }
        else{
            // A channel without EPG clears the adapter to an empty list.
            if(host.epgAdapter!=null){
                host.epgAdapter.setEpgPrograms(new ArrayList<>());host.epgAdapter.notifyDataSetChanged();
            }
        }
    }
    private void showEpgForCurrentChannel(){ Channel channel=host.getCurrentChannel();if(channel!=null){
            host.showEpgForSelectedChannel(channel);
        }
    }
    public static void invokeUpdateEpgAfterNavigation(PlayerActivity$19 _this){_this.showEpgForCurrentChannel();
    }
}
