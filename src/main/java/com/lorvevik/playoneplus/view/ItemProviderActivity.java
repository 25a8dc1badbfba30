package com.lorvevik.playoneplus.view;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lorvevik.playoneplus.view.fragments.ItemProviderFragment;

/**
 * Screen of the titles of a streaming provider (StreamFragment): ItemProviderFragment, which reads
 * the extras "id" and "title" of this activity's intent.
 */
public class ItemProviderActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        // A re-created activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ItemProviderFragment())
                    .commit();
        }
    }
}
