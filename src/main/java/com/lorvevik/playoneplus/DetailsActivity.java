package com.lorvevik.playoneplus;

import com.lorvevik.playoneplus.view.VideoDetailsActivity;

/**
 * The details screen as the catalogue's cards open it (extras "id", "type", "thumbImage",
 * "posterImage"; the others they send are not needed, as the screen loads the title from the
 * server). It is the VideoDetailsActivity screen, so a related title opened from it can close it.
 */
public class DetailsActivity extends VideoDetailsActivity {
}
