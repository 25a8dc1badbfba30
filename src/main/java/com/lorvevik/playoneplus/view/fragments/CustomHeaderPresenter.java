package com.lorvevik.playoneplus.view.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.d0;
import androidx.leanback.widget.f0;

import com.lorvevik.playoneplus.R;

import unnamed.LayoutInflaterHelper;
import unnamed.NamedHeaderItem;

/**
 * Renders each header as its name, placed in the seasonText view of the header_season layout.
 */
public class CustomHeaderPresenter extends f0 {
    @Override
    public void onBindViewHolder(d0.Alpha viewHolder, Object item) {
        // The item must be a NamedHeaderItem, or this cast throws.
        NamedHeaderItem header = (NamedHeaderItem) item;
        TextView seasonText = (TextView) viewHolder.view.findViewById(R.id.seasonText);
        seasonText.setText(header.getName());
    }

    @Override
    public f0.Alpha onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflaterHelper.inflate(parent, R.layout.header_season, parent, false);
        return new f0.Alpha(view);
    }
}
