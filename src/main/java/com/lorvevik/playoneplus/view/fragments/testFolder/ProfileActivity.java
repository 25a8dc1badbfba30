package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.lorvevik.playoneplus.utils.TvDisplayCompat;

/**
 * Tela de perfil e conta: mostra a seção do ProfileFragment pedida pelo hub de conta no extra
 * "account_section" (account, adult, cleanup, support, preview...).
 */
public class ProfileActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(TvDisplayCompat.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ProfileFragment fragment = new ProfileFragment();
            Bundle args = new Bundle();
            args.putString("account_section", getIntent().getStringExtra("account_section"));
            fragment.setArguments(args);
            GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
        }
    }
}
