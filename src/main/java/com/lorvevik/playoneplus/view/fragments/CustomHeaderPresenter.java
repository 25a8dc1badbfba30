/*
 * Renders Leanback row headers with the header_season layout, showing each row's header name in
 * its seasonText view. onCreateViewHolder inflates that layout without attaching it, leaving that
 * to Leanback, and onBindViewHolder expects a Row whose HeaderItem supplies the text.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import com.lorvevik.playoneplus.R;

public class CustomHeaderPresenter extends RowHeaderPresenter {
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The row presenter binds its header with the row itself.
        HeaderItem header = ((Row) item).getHeaderItem();
        // The layout must contain a seasonText view; otherwise this returns null and setText
        // throws.
        TextView seasonText = viewHolder.view.findViewById(R.id.seasonText);
        seasonText.setText(header.getName());
    }

    @Override
    public RowHeaderPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_season, parent, false);
        return new RowHeaderPresenter.ViewHolder(view);
    }
}
