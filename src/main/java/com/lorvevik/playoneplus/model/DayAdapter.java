/*
 * Shows a list of day labels in a RecyclerView and passes the tapped label to the listener given
 * to the constructor.
 */
package com.lorvevik.playoneplus.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevik.playoneplus.R;

import java.util.List;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list appear only after
     * the adapter is notified.
     */
    private List<String> days;
    private OnDayClickListener listener;

    public interface OnDayClickListener {
        void onDayClick(String day);
    }

    public DayAdapter(List<String> days, OnDayClickListener listener) {
        this.days = days;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        String day = days.get(position);
        holder.dayTextView.setText(day);
        // Each row's click sends the day string captured at bind time; listener is called without
        // a null check, so the constructor must receive a non-null one.
        holder.itemView.setOnClickListener(v -> listener.onDayClick(day));
    }

    public static class DayViewHolder extends RecyclerView.ViewHolder {
        TextView dayTextView;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayTextView = itemView.findViewById(R.id.dayTextView);
        }
    }
}
