/*
 * Defers one of six static calls until run time, chosen by an integer kind, with a target and an
 * argument stored as plain Objects. Kinds 0 to 4 handle EPG updates and program info for the
 * favourite, live TV and TV presenters. Any other kind asks the player activity to check for
 * stalled buffering.
 */
package com.lorvevik.playoneplus.view.presenter;

public final class PresenterRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public PresenterRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        final int kind = this.kind;
        Object arg = this.arg;
        Object target = this.target;

        // Each kind expects specific types for target and arg. If they do not match, the cast
        // throws ClassCastException when the runnable runs, not when it is built.
        switch (kind) {
            case 0:
                FavoriteChannelPresenter.FetchEpgTask.dispatchEpgUpdate(
(FavoriteChannelPresenter.FetchEpgTask) target, (String) arg);
                return;
            case 1:
                LiveTvCardPresenter.showEpgInfo(
(LiveTvCardPresenter.ViewHolder.FetchEpgTask.ProgramInfo) target, (LiveTvCardPresenter.ViewHolder) arg);
                return;
            case 2:
                LiveTvCardPresenter.ViewHolder.FetchEpgTask.applyProgramInfo(
(LiveTvCardPresenter.ViewHolder.FetchEpgTask) target, (LiveTvCardPresenter.ViewHolder.FetchEpgTask.ProgramInfo) arg);
                return;
            case 3:
                TvPresenter.showEpgInfo(
(TvPresenter.FetchEpgTask.ProgramInfo) target, (TvPresenter.ViewHolder) arg);
                return;
            case 4:
                TvPresenter.FetchEpgTask.applyProgramInfo(
(TvPresenter.FetchEpgTask) target, (TvPresenter.FetchEpgTask.ProgramInfo) arg);
                return;
            default:
                VlcPlayerActivity.restartIfBufferingStalled(
(VlcPlayerActivity) target, (String) arg);
                return;
        }
    }
}
