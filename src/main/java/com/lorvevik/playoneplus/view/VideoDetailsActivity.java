package com.lorvevik.playoneplus.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.view.fragments.CustomVideoDetailsFragment;

/**
 * The details screen of a movie or series (CustomVideoDetailsFragment). Extras: "id" and "type"
 * ("movie" or "tvseries"), and the card's "thumbImage" and "posterImage" shown until the details
 * arrive.
 */
public class VideoDetailsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.restoreSavedApi(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CustomVideoDetailsFragment())
                    .commit();
        }
    }
}
