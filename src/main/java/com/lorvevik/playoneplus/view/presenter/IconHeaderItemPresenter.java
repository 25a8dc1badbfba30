/*
 * Renders leanback row headers as an icon plus a label, read from the row's IconHeaderItem.
 * Binding sets or clears the icon and sets the name; when the header's select level changes, the
 * icon and header stay fully opaque and only the label is shown or hidden.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.view.IconHeaderItem;

public class IconHeaderItemPresenter extends RowHeaderPresenter {
    @Override
    public RowHeaderPresenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View header = ((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.icon_header_item, viewGroup, false);
        header.setFocusable(true);
        // Starts fully opaque; onSelectLevelChanged keeps it that way on every level change.
        header.setAlpha(1.0f);
        return new RowHeaderPresenter.ViewHolder(header);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        IconHeaderItem iconHeaderItem;
        // ListRow is checked before Row, and other types leave the view untouched. The
        // header item must be an IconHeaderItem, or the cast throws.
        if (item instanceof ListRow) {
            iconHeaderItem = (IconHeaderItem) ((ListRow) item).getHeaderItem();
        } else if (!(item instanceof Row)) {
            return;
        } else {
            iconHeaderItem = (IconHeaderItem) ((Row) item).getHeaderItem();
        }
        View view = viewHolder.view;
        ImageView imageView = view.findViewById(R.id.header_icon);
        int iconResId = iconHeaderItem.getIconResId();
        // -2 means no icon. Any drawable an earlier bind set is then cleared.
        if (iconResId != -2) {
            Resources resources = view.getResources();
            // Any other value is taken as a drawable resource id; an id that resolves to no
            // drawable makes getDrawable throw.
            imageView.setImageDrawable(resources.getDrawable(iconResId, null));
        } else {
            imageView.setImageDrawable(null);
        }
        ((TextView) view.findViewById(R.id.header_label)).setText(iconHeaderItem.getName());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public void onSelectLevelChanged(RowHeaderPresenter.ViewHolder viewHolder) {
        viewHolder.view.setAlpha(1.0f);
        ImageView imageView = viewHolder.view.findViewById(R.id.header_icon);
        TextView textView = viewHolder.view.findViewById(R.id.header_label);
        // The null checks let a header layout without an icon or label still receive level
        // changes.
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setAlpha(1.0f);
        }
        if (textView != null) {
            float selectLevel = viewHolder.getSelectLevel();
            // INVISIBLE keeps the label's space in the layout. A select level of 0.05 hides the
            // label and 0.06 shows it.
            textView.setVisibility(!(selectLevel > 0.05f) ? View.INVISIBLE : View.VISIBLE);
            // Alpha follows the same 0.05 cutoff as visibility, so the label jumps between hidden
            // and fully shown with no fade in between.
            textView.setAlpha(selectLevel <= 0.05f ? 0.0f : 1.0f);
        }
    }
}
