/*
 * Displays Channel objects in a RecyclerView, inflating one item_channel row per entry and filling
 * it with the channel's TV name. The adapter stores the list it is given and reads it on every
 * count and bind, so changes made to that list elsewhere only appear after a notify call. A click
 * on a row is wrapped in a MultiTargetClickListener2 holding this adapter and the bound channel.
 * handleChannelClick is the static entry that forwards such a click to onItemClick, which hands
 * the channel to the listener passed to the constructor.
 */
package com.lorvevik.playoneplus.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Channel;

import java.util.List;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ViewHolder> {

    private List<Channel> channels;
    private OnChannelClickListener onChannelClickListener;

    public ChannelsAdapter(List<Channel> channels, OnChannelClickListener onChannelClickListener) {
        this.channels = channels;
        this.onChannelClickListener = onChannelClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Channel channel = channels.get(position);
        holder.tvChannelName.setText(channel.getTvName());

        // A new listener is built on every bind with the channel at this position, so a recycled
        // row reports the channel it currently shows, not the one it was first created for.
        holder.itemView.setOnClickListener(new MultiTargetClickListener2(1, this, channel));

    }


    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Static so a click wrapper holding only the adapter and channel can reach the private
     * onItemClick.
     */
    public static void handleChannelClick(ChannelsAdapter adapter, Channel channel, View view) {
        adapter.onItemClick(channel, view);
    }

    /**
     * The channel goes straight to the constructor's listener; nothing here filters repeated
     * clicks on the same row.
     */
    private void onItemClick(Channel channel, View v) {
        onChannelClickListener.onChannelClick(channel);
    }

    public interface OnChannelClickListener {
        void onChannelClick(Channel channel);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvChannelName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvChannelName = itemView.findViewById(R.id.tv_channel_name);
        }
    }
}
