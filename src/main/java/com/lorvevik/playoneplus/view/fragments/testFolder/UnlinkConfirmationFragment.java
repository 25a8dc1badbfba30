/*
 * Leanback guided step with two actions. Confirming notifies the hosting context through
 * UnlinkDeviceListener, and cancelling pops the back stack. If the host context does not implement
 * the listener, confirming has no effect.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.content.Context;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

/**
 * Dialog minimalista de confirmação para o unlink de dispositivo.
 */
public class UnlinkConfirmationFragment extends GuidedStepSupportFragment {

    /**
     * These ids link the actions built in onCreateActions to the branches in
     * onGuidedActionClicked, so they must stay distinct.
     */
    private static final long ACTION_CONFIRM = 100L;
    private static final long ACTION_CANCEL  = 101L;

    public interface UnlinkDeviceListener {
        void onUnlinkDeviceConfirmed();
    }

    // ── Ações ─────────────────────────────────────────────────────────────────

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext())
                .id(ACTION_CONFIRM).title("Confirmar").build());
        actions.add(new GuidedAction.Builder(getContext())
                .id(ACTION_CANCEL).title("Cancelar").build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == ACTION_CONFIRM) {
            Context ctx = getContext();
            // The confirm branch does not pop the back stack itself, so the fragment stays on
            // screen after the listener call.
            if (ctx instanceof UnlinkDeviceListener) {
                ((UnlinkDeviceListener) ctx).onUnlinkDeviceConfirmed();
            }
        } else if (action.getId() == ACTION_CANCEL) {
            // If there is no fragment manager, cancel does nothing.
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }
}
