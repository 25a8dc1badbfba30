/*
 * Handles a long press on a card by asking its presenter to remove the bound item, with an action
 * code choosing the presenter kind.
 */
package unnamed;

import android.view.View;

import androidx.leanback.widget.Presenter;

import com.lorvevik.playoneplus.model.VideoContent;
import com.lorvevik.playoneplus.model.VideoDetails;
import com.lorvevik.playoneplus.view.presenter.ContinueWatchingPresenter;
import com.lorvevik.playoneplus.view.presenter.MyListCardPresenter;

public final class PresenterLongClickListener implements View.OnLongClickListener {
    public final int action;
    public final Object item;
    public final Presenter presenter;

    public PresenterLongClickListener(Presenter presenter, Object item, int action) {
        this.action = action;
        this.presenter = presenter;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        int action = this.action;
        Object item = this.item;
        Presenter presenter = this.presenter;
        switch (action) {
            // Code 0 means a continue-watching presenter holding video details; any other code
            // falls through to the my-list presenter holding video content, so the types must
            // match the code.
            case 0:
                return ContinueWatchingPresenter.requestRemove((ContinueWatchingPresenter)presenter, (VideoDetails)item, view);
            default:
        }
        return ((MyListCardPresenter)presenter).requestRemove((VideoContent)item, view);
    }
}
