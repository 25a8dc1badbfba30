/*
 * Handles a pick from the live channel list. It switches player if needed and narrows
 * host.channels to the category the pick came from. It resolves the freshest Channel object for
 * the picked id and updates adapter positions and saved preferences. Then, on mainHandler, it
 * stops the old stream and starts the new one or requests protected playback. The vlcSwitchSeq
 * value read before the post lets the deferred block give up if another switch has changed it in
 * the meantime. The lookup helpers match channels by getLiveTvId and return -1 or null for empty
 * ids or missing lists.
 */
package com.lorvevik.playoneplus.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.LiveTv;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

class PlayerActivity$18 implements ChannelAdapter.OnChannelClickListener{
    final PlayerActivity host;

    public PlayerActivity$18(PlayerActivity host){
        this.host=host;
    }

    public static void invokeOnChannelClickNoOp(){}
    /**
     * Ascending order by channel number. Integer.compare avoids the overflow that subtraction
     * could cause, so 5 against 12 gives a negative result.
     */
    public static int compareByNumber(Channel first,Channel second){
        return compareChannelNumbers(first,second);
    }
    public static void invokeFocusChannelItem(PlayerActivity$18 _this,int position){_this.focusChannelItem(position);
    }
    private static int compareChannelNumbers(Channel first,Channel second){
        return Integer.compare(first.getNumber(),second.getNumber());
    }

    /**
     * The order of steps matters. The category sync runs before the position lookups, so
     * currentChannelPosition indexes the narrowed host.channels. switchSeq is read before
     * switchToPlayerIfNeeded, and the posted block returns early if vlcSwitchSeq no longer matches
     * it.
     */
    @Override
    public void onChannelClick(Channel selectedChannel){String p=selectedChannel.getPlayer();host.beginFreshLiveChannelPlayback();int switchSeq=host.vlcSwitchSeq;host.switchToPlayerIfNeeded(p);host.hideAllControlsImediatamente();
        if(host.categoriesRecyclerView!=null){
            host.categoriesRecyclerView.clearFocus();
        }
        // Clears every pending task on host.handler, including networkSpeedChecker, which the
        // posted block schedules again.
        host.handler.removeCallbacksAndMessages(null);host.wasChannelClicked=true;host.launchLiveCategoryTitle="";
        syncPlaybackChannelsToSelectedCategory(selectedChannel.getLiveTvId());
        // Prefers the instance found in liveTvCategories over the clicked object and falls back to
        // the clicked one when the id is not found.
        host.currentChannel=findFreshChannelById(selectedChannel.getLiveTvId());if(host.currentChannel==null){host.currentChannel=selectedChannel;}
        // currentChannelPosition is the index in host.channels, while the adapter position is
        // looked up separately and set only when it is not -1.
        PlayerActivity.currentChannelPosition=findChannelPositionById(host.currentChannel.getLiveTvId());if(host.channelAdapter!=null){int activeChannelPosition=host.channelAdapter.findPositionById(host.currentChannel.getLiveTvId());if(activeChannelPosition!=-1){host.channelAdapter.setCurrentChannelPosition(activeChannelPosition);}}
        // selectedPosition is taken before the post and is later used to restore list focus after
        // the player change. Only the "tv" category saves the last channel here.
        host.refreshChannelUiForCurrentChannel("onChannelClick");if("tv".equalsIgnoreCase(host.category)){host.salvarUltimoCanal(true);}int selectedPosition=host.channelAdapter.findPositionById(selectedChannel.getLiveTvId());host.mainHandler.post(()->{if(switchSeq!=host.vlcSwitchSeq)return;host.showEpgForSelectedChannel(selectedChannel);
            int adapterPos=host.channelAdapter.findPositionById(selectedChannel.getLiveTvId());if(adapterPos!=-1){
                PlayerActivity.currentChannelPosition=adapterPos;host.channelAdapter.setCurrentChannelPosition(adapterPos);}
            // The id is saved only if it parses as a long and getPorn() is not "1". An id such as
            // "abc" throws NumberFormatException, which is swallowed, so nothing is stored.
            SharedPreferences.Editor editor=host.getSharedPreferences("MyFilmesTV",Context.MODE_PRIVATE).edit();
            try{ long channelId=Long.parseLong(selectedChannel.getLiveTvId());
                if(!"1".equals(selectedChannel.getPorn())) {
                    editor.putLong("SELECTED_CHANNEL_ID",channelId);editor.apply();
                }
            }
            catch(NumberFormatException ex){}
            // The current player is stopped and cleared before the new stream starts. Protected
            // channels go through requestProtectedPlay instead of initVideoPlayer.
            if(host.player!=null){
                host.player.stop();host.player.clearMediaItems();}if(host.isProtectedChannel(selectedChannel)){
                host.requestProtectedPlay(selectedChannel,true,selectedPosition);}
            else{ host.initVideoPlayer(selectedChannel.getStreamUrl(),selectedChannel.getStreamFrom());host.restoreChannelListFocusAfterPlayerChange(selectedPosition);
                // On SDK Q and lower the mini player is switched on when the channel list is
                // showing.
                if(host.isChannelListVisible&&Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
                    host.toggleMiniPlayer(true);}}host.showEpgForSelectedChannel(host.currentChannel);
            // Resets reconnectAttempts, schedules the speed check again for 15 s later, and clicks
            // the today tab so the EPG opens on the current day.
            host.reconnectAttempts=0;host.handler.removeCallbacks(host.networkSpeedChecker);host.handler.postDelayed(host.networkSpeedChecker,15000);if(host.todayTabView!=null){host.todayTabView.performClick(); }if(host.isChannelListVisible){host.toggleMiniPlayer(true);host.showEpgForSelectedChannel(selectedChannel);host.showEpgForSelectedChannel(host.currentChannel);host.restoreChannelListFocusAfterPlayerChange(selectedPosition);}
            new Handler(Looper.getMainLooper()).postDelayed(PlayerActivity$18::invokeOnChannelClickNoOp,300);
        });
    }
    @Override
    public void onChannelSelected(){host.closeChannelsList();}
    /**
     * Linear scan of host.channels that returns the first matching index. It returns -1 for an
     * empty id, a null list, or no match.
     */
    private int findChannelPositionById(String channelId){
        if(TextUtils.isEmpty(channelId)||host.channels==null){return -1;
        }
        for(int i=0;i<host.channels.size();i++){Channel channel=host.channels.get(i);
            if(channel!=null&&channelId.equals(channel.getLiveTvId())){return i;}
        }
        return -1;
    }
    /**
     * Searches category lists first, in order, and then host.channels. The first match wins, so a
     * channel listed in several categories resolves to the instance in the earliest one.
     */
    private Channel findFreshChannelById(String channelId){if(TextUtils.isEmpty(channelId)){
            return null;
        }
        if(host.liveTvCategories!=null){for(LiveTv category:host.liveTvCategories){ if(category==null||category.getChannels()==null){continue;}
            for(Channel channel:category.getChannels()){ if(channel!=null&&channelId.equals(channel.getLiveTvId())){
                return channel;}}
        }}
        if(host.channels!=null){for (Channel channel : host.channels) {
            if(channel!=null&&channelId.equals(channel.getLiveTvId())){
                return channel;}
        }}
        return null;
    }
    private boolean containsChannelId(List<Channel> channelList,String channelId) {
        return indexOfChannelId(channelList,channelId) >= 0;}
    /**
     * Skips null entries and returns the first index whose id matches. containsChannelId builds on
     * this result.
     */
    private int indexOfChannelId(List<Channel> channelList,String channelId){
        if (channelList==null||TextUtils.isEmpty(channelId)) {
            return -1;
        }
        for(int i=0;i<channelList.size();i++) {Channel channel=channelList .get(i);if(channel!=null&& channelId.equals(channel.getLiveTvId())){return i;
            }
        }
        return-1;
    }
    /**
     * Picks the category in two passes. The first looks for a category whose title matches the
     * adapter's visible title and that holds the id. The second tries categoryAdapter's selected
     * position if that category holds the id. When neither matches, host.channels and the
     * preferences are left unchanged.
     */
    private void syncPlaybackChannelsToSelectedCategory(String channelId){
        List<Channel> channelList;
        if(host.categoryAdapter==null||host.channelAdapter==null){
            return;
        }

        List<LiveTv> categories=host.categoryAdapter.getFilteredCategories();
        if(categories==null||categories.isEmpty()){
            return;}
        String categoryTitleVisibleInList=host.channelAdapter.getCurrentCategoryTitle();
        LiveTv selectedCategory=null;
        for(LiveTv category:categories){
            if(category==null){
                continue;
            }
            if(!TextUtils.isEmpty(categoryTitleVisibleInList) && categoryTitleVisibleInList.equalsIgnoreCase(category.getTitle())&&containsChannelId(playbackChannelsForCategory(category),channelId)){
                selectedCategory=category;
                break;
            }
        }

        if(selectedCategory==null){
            int selectedPosition=host.categoryAdapter.getSelectedPosition();
            if(selectedPosition>=0&&selectedPosition<categories.size()){LiveTv candidateCategory=categories.get(selectedPosition);if(containsChannelId(playbackChannelsForCategory(candidateCategory),channelId)){selectedCategory=candidateCategory;
            }}
        }if(selectedCategory==null){return;
        }
        channelList=playbackChannelsForCategory(selectedCategory);
        // Sorts the fresh copy returned by playbackChannelsForCategory, so the category's own
        // channel list keeps its order.
        Collections.sort(channelList,new ComparatorRouter(1));
        // host.channels is cleared and refilled in place rather than replaced, so any holder of
        // the same list object sees the new contents.
        host.channels.clear();host.channels.addAll(channelList);host.selectedCategory=selectedCategory;int selectedChannelPosition=indexOfChannelId(host.channels,channelId);if(selectedChannelPosition>=0){PlayerActivity.currentChannelPosition=selectedChannelPosition;
        }
        // Saves the category title under both keys. A null id is saved as an empty string.
        host.getSharedPreferences("PlayerState",Context.MODE_PRIVATE).edit().putString("LastSelectedCategory",selectedCategory.getTitle()).putString("PlayingCategory",selectedCategory.getTitle()).putString("PlayingChannelId",channelId==null?"":channelId).apply();
    }
    /**
     * A normal category returns a copy of its channels, or an empty list if it has none. The
     * all-channels title instead merges every category, skipping null entries and getPorn() "1"
     * channels, and drops duplicate ids while keeping the first one. For example, if id 7 appears
     * in News and then Sports, only News's instance is kept.
     */
    private List<Channel> playbackChannelsForCategory(LiveTv category){
        if(category==null){
            return new ArrayList<>();
        }
        String categoryTitle=category.getTitle();
        if(!host.getString(R.string.all_channels).equalsIgnoreCase(categoryTitle)){if(category.getChannels()==null){
                return new ArrayList<>();
            }
            return new ArrayList<>(category.getChannels());
        }
        List<Channel> allChannels=new ArrayList<>();
        HashSet<String> seenIds=new HashSet<>();
        for(LiveTv liveTv:host.liveTvCategories){ if(liveTv==null||liveTv.getChannels()==null){continue;}
            for(Channel channel:liveTv.getChannels()){
                if(channel==null||"1".equals(channel.getPorn())){continue;
                }
                if(seenIds.add(channel.getLiveTvId())){
                    allChannels.add(channel);
                }
            }
        }
        return allChannels; }
    /**
     * Returns true for the all-channels, favorites or history titles, compared case-insensitively,
     * and false for null.
     */
    private boolean isSyntheticLiveCategory(String categoryTitle){
        if(categoryTitle==null){return false;
        }
        return categoryTitle.equalsIgnoreCase(host.getString(R.string.all_channels))
                ||categoryTitle.equalsIgnoreCase(host.getString(R.string.favorites))||categoryTitle.equalsIgnoreCase(host.getString(R.string.history));
    }
    /**
     * Filters the EPG to today, then fetches the current channel's EPG if it has one.
     */
    private void setCurrentDayAndLoadEpg(){
        Calendar today=Calendar.getInstance();
        host.filterEpgForSelectedDay(today);
        updateEpgForToday(host.currentChannel);
    }
    private void updateEpgForToday(Channel channel){
        if(channel!=null&&channel.getEpg()!=null){
            host.fetchEpgData(channel.getEpg());
        }
    }
    /**
     * When the channel has no EPG, the adapter gets an empty list, so old programmes are not left
     * on screen.
     */
    private void updateEpgForCurrentChannel(){
        Channel activeChannel=host.getCurrentChannel();
        if(activeChannel!=null&&activeChannel.getEpg()!=null){
            String epgUrl=activeChannel.getEpg();
            host.fetchEpgData(epgUrl);
        }
        else{
            if(host.epgAdapter!=null){
                host.epgAdapter.setEpgPrograms(new ArrayList<>());
                host.epgAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Does nothing unless the list is visible and the id has an adapter position. On a
     * LinearLayoutManager the target is scrolled to the top with offset 0. Focus follows 120 ms
     * later so the holder has time to bind.
     */
    private void focusChannelInListById(String channelId){
        if(host.channelsRecyclerView==null||host.channelAdapter==null||channelId==null)
            return;
        if(!host.isChannelListVisible)
            return;
        int targetPosition=host.channelAdapter.findPositionById(channelId);
        if(targetPosition==-1)
            return;
        host.channelsRecyclerView.setFocusable(true);
        host.channelsRecyclerView.setFocusableInTouchMode(true);
        host.channelsRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        RecyclerView.LayoutManager layoutManager=host.channelsRecyclerView.getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager){
            ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(targetPosition,0);
        }
        else{
            host.channelsRecyclerView.scrollToPosition(targetPosition);
        }
        host.channelsRecyclerView.postDelayed(() -> invokeFocusChannelItem(this, targetPosition),120);
    }
    /**
     * Makes the bound item focusable before asking for focus. If no holder is bound yet, nothing
     * happens.
     */
    private void focusChannelItem(int position) {
        RecyclerView.ViewHolder viewHolder = host.channelsRecyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder.itemView != null) {
            viewHolder.itemView.setFocusable(true);
            viewHolder.itemView.setFocusableInTouchMode(true);
            viewHolder.itemView.requestFocus();
        }
    }
    /**
     * Multiplies the value by 8 before formatting, so 1.5 becomes "12.00 Mbps". Locale.US keeps
     * the decimal point fixed, and any error gives "-".
     */
    private String formatMbps(float mbps) {
        try {
            float bits=mbps*8f; return String.format(Locale.US,"%.2f Mbps",bits);
        }
        catch (Throwable ignored) {
            return"-"; } }
}
