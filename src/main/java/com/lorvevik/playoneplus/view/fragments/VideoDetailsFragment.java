package com.lorvevik.playoneplus.view.fragments;

import androidx.leanback.app.RowsSupportFragment;

/**
 * Base of the details screen's fragment. A card that opens the screen with a scene transition
 * names its image TRANSITION_NAME, and the screen's poster takes the same name, so the image
 * moves from the card into the screen.
 */
public class VideoDetailsFragment extends RowsSupportFragment {
    public static final String TRANSITION_NAME = "t_for_transition";
}
