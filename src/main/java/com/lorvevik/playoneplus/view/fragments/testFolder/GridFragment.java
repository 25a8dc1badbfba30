package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.VerticalGridPresenter;

/**
 * One vertical grid as a page: a plain Fragment that CustomPageHostFragment shows directly and
 * that a BrowseSupportFragment page row can host too (MainFragmentAdapterProvider). Subclasses set
 * the grid presenter, the adapter and the listeners in onCreate, in any order; the grid is built
 * when the view is, below getContentTopDp() of free space for the page title.
 */
public class GridFragment extends Fragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    private ObjectAdapter adapter;
    private VerticalGridPresenter gridPresenter;
    private VerticalGridPresenter.ViewHolder gridViewHolder;
    private OnItemViewSelectedListener onItemViewSelectedListener;
    private OnItemViewClickedListener onItemViewClickedListener;
    /**
     * -1 until an item is selected; kept across view re-creation so the grid returns to it.
     */
    private int selectedPosition = -1;

    private final BrowseSupportFragment.MainFragmentAdapter<GridFragment> mainFragmentAdapter =
            new BrowseSupportFragment.MainFragmentAdapter<GridFragment>(this) {
                @Override
                public void setEntranceTransitionState(boolean state) {
                    if (gridViewHolder != null) {
                        gridPresenter.setEntranceTransitionState(gridViewHolder, state);
                    }
                }
            };

    @Override
    public BrowseSupportFragment.MainFragmentAdapter<GridFragment> getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }

    /**
     * Space above the grid, in dp, left for the page title. Subclasses with a title override it.
     */
    public int getContentTopDp() {
        return 0;
    }

    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        if (gridPresenter == null) {
            throw new IllegalArgumentException("Grid presenter may not be null");
        }
        this.gridPresenter = gridPresenter;
        // The presenter reports selection to this fragment first, which then passes it on.
        gridPresenter.setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (gridViewHolder != null) {
                selectedPosition = gridViewHolder.getGridView().getSelectedPosition();
                showOrHideTitle();
            }
            if (onItemViewSelectedListener != null) {
                onItemViewSelectedListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
            }
        });
        if (onItemViewClickedListener != null) {
            gridPresenter.setOnItemViewClickedListener(onItemViewClickedListener);
        }
    }

    public void setAdapter(ObjectAdapter adapter) {
        this.adapter = adapter;
        updateAdapter();
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        onItemViewSelectedListener = listener;
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        onItemViewClickedListener = listener;
        if (gridPresenter != null) {
            gridPresenter.setOnItemViewClickedListener(onItemViewClickedListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout gridDock = new FrameLayout(requireContext());
        gridDock.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridDock.setPadding(0, Math.round(getContentTopDp() * getResources().getDisplayMetrics().density), 0, 0);
        gridDock.setClipToPadding(false);
        return gridDock;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup gridDock = (ViewGroup) view;
        gridViewHolder = gridPresenter.onCreateViewHolder(gridDock);
        gridDock.addView(gridViewHolder.view);
        gridViewHolder.getGridView().setOnChildLaidOutListener(
                (parent, child, position, id) -> handleChildLaidOut(this, parent, child, position, id));
        if (mainFragmentAdapter.getFragmentHost() != null) {
            mainFragmentAdapter.getFragmentHost().notifyViewCreated(mainFragmentAdapter);
        }
        updateAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gridViewHolder = null;
    }

    /**
     * The first child's layout is when the grid can tell whether the selection sits in its top row.
     */
    public static void handleChildLaidOut(GridFragment fragment, ViewGroup parent, View view, int position, long id) {
        if (position == 0) {
            fragment.showOrHideTitle();
        }
    }

    /**
     * A browse host shows its title only while the selection is in the grid's top row. Shown by
     * CustomPageHostFragment, the page has no host and keeps the host's own title.
     */
    private void showOrHideTitle() {
        BrowseSupportFragment.FragmentHost host = mainFragmentAdapter.getFragmentHost();
        if (host == null || gridViewHolder == null
                || gridViewHolder.getGridView().findViewHolderForAdapterPosition(selectedPosition) == null) {
            return;
        }
        host.showTitleView(!gridViewHolder.getGridView().hasPreviousViewInSameRow(selectedPosition));
    }

    private void updateAdapter() {
        if (gridViewHolder != null) {
            gridPresenter.onBindViewHolder(gridViewHolder, adapter);
            if (selectedPosition != -1) {
                gridViewHolder.getGridView().setSelectedPosition(selectedPosition);
            }
        }
    }
}
