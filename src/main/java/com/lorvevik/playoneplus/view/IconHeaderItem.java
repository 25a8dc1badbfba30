package com.lorvevik.playoneplus.view;

import androidx.leanback.widget.HeaderItem;

/**
 * A row header with an icon beside its name. An icon id of -2 means the header has no icon.
 */
public class IconHeaderItem extends HeaderItem {
    private final int iconResId;

    public IconHeaderItem(long id, String name, int iconResId) {
        super(id, name);
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
