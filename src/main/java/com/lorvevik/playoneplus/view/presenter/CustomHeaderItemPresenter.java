/*
 * Binds leanback row headers to a custom layout with an icon and a title, both taken from the
 * row's IconHeaderItem. Creating a holder inflates that layout, and unbinding does nothing.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.view.IconHeaderItem;

public class CustomHeaderItemPresenter extends RowHeaderPresenter {
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The row's header item must be an IconHeaderItem. Otherwise this cast throws.
        IconHeaderItem iconHeaderItem = (IconHeaderItem) ((Row) item).getHeaderItem();
        // These ids must exist in custom_header_item, or findViewById returns null and the setters
        // below throw.
        ImageView imageView = viewHolder.view.findViewById(R.id.header_icon);
        TextView textView = viewHolder.view.findViewById(R.id.header_title);
        imageView.setImageResource(iconHeaderItem.getIconResId());
        textView.setText(iconHeaderItem.getName());
    }

    @Override
    public RowHeaderPresenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // The attach flag is false because the header container adds the view itself.
        return new RowHeaderPresenter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_header_item, viewGroup, false));
    }

    /**
     * Nothing is released, because binding holds no loads or listeners.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
