/*
 * One object implements five callback interfaces. Each method casts the shared target to a fixed
 * class and forwards to that class's static handler. Only onItemClicked consults kind: 3 goes to
 * SampleFragmentA, and any other value goes to MoviesNewFragment. The other four callbacks ignore
 * kind, so the target must already be the class the invoked callback expects, or the cast throws
 * ClassCastException.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.OnChildLaidOutListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.lorvevik.playoneplus.utils.TvAccountClient;
import com.lorvevik.playoneplus.utils.TvNotificationClient;

// Shared callback object; the target and kind decide which handler receives the call.
public final class MultiCallbackAdapter implements HomeNewFragment.IPCallback, OnChildLaidOutListener, TvNotificationClient.Listener, OnItemViewClickedListener, TvAccountClient.Listener {
    /**
     * Read only by onItemClicked.
     */
    public final int kind;
    public final Object target;

    public MultiCallbackAdapter(Object aBlock, int kind) {
        this.kind = kind;
        this.target = aBlock;
    }

    @Override
    public final void onChildLaidOut(ViewGroup cv0, View vIn2, int i, long v1) {
        GridFragment.handleChildLaidOut((GridFragment) target, cv0, vIn2, i, v1);
    }

    @Override
    public final void onIPReceived(String var0) {
        HomeNewFragment.handleIpReceived((HomeNewFragment) target, var0);
    }

    @Override
    public final void onItemClicked(Presenter.ViewHolder var0, Object item, RowPresenter.ViewHolder var2, Row var3) {
        int kind = this.kind;
        Object aBlock = this.target;
        switch (kind) {
            case 3:
                HomeNewFragment.SampleFragmentA.handleRowItemClicked((HomeNewFragment.SampleFragmentA) aBlock, var0, item, var2, var3); return;
            default: MoviesNewFragment.handleItemClicked((MoviesNewFragment) aBlock, var0, item, var2, var3); return;
        }
    }

    /**
     * The two onResult overloads are told apart by argument type: account data goes to
     * ProfileActivity, notification results go to HomeNewActivity.
     */
    @Override
    public final void onResult(TvAccountClient.AccountData var0) {
        ProfileActivity.onAccountResult((ProfileActivity) target, var0);
    }

    @Override
    public final void onResult(TvNotificationClient.NotificationResult var0) {
        HomeNewActivity.onNotificationResult((HomeNewActivity) target, var0);
    }
}
