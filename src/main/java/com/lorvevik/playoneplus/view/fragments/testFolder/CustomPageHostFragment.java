/*
 * Hosts one of ten pages (positions 0 to 9) in a black full-screen frame. Each page is a child
 * fragment swapped into the custom_page_content container, with an optional title in the top-right
 * corner. onViewCreated picks the start page from saved state or the launching intent.
 * setSelectedPosition does every swap and records currentPage, which is used for the same-page
 * check and for saving state. forceReloadPosition clears currentPage so the same page can be
 * rebuilt.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.view.fragments.CountryFragment;
import com.lorvevik.playoneplus.view.fragments.FavouriteFragment;
import com.lorvevik.playoneplus.view.fragments.GenreFragment;
import com.lorvevik.playoneplus.view.fragments.LiveGuideFragment;
import com.lorvevik.playoneplus.view.fragments.MoviesFragment;
import com.lorvevik.playoneplus.view.fragments.SagaFragment;
import com.lorvevik.playoneplus.view.fragments.StreamFragment;
import com.lorvevik.playoneplus.view.fragments.TvSeriesFragment;

public class CustomPageHostFragment extends Fragment {
    /**
     * Bundle key under which the current position survives recreation.
     */
    private static final String STATE_PAGE = "custom_page_index";

    private TextView pageTitleView;
    /**
     * -1 means no page has been shown yet.
     */
    private int currentPage = -1;

    /**
     * Positions 0 and 9 both use StandaloneBrowsePageFragment, which receives the position. Any
     * other value falls back to position 0's page, though setSelectedPosition already rejects such
     * values.
     */
    private Fragment createPage(int position) {
        switch (position) {
            case 0:
                return StandaloneBrowsePageFragment.newInstance(position);
            case 1:
                return new LiveGuideFragment();
            case 2:
                return new MoviesFragment();
            case 3:
                return new TvSeriesFragment();
            case 4:
                return new StreamFragment();
            case 5:
                return new GenreFragment();
            case 6:
                return new SagaFragment();
            case 7:
                return new CountryFragment();
            case 8:
                return new FavouriteFragment();
            case 9:
                return StandaloneBrowsePageFragment.newInstance(position);
            default:
                return StandaloneBrowsePageFragment.newInstance(0);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Positions 0, 9 and any unlisted value give an empty title, which hides the view instead of
     * leaving an empty 32dp box.
     */
    private void updatePageTitle(int position) {
        if (pageTitleView == null) return;
        String title;
        switch (position) {
            case 1:
                title = "CANAIS AO VIVO";
                break;
            case 2:
                title = "FILMES";
                break;
            case 3:
                title = "SÉRIES";
                break;
            case 4:
                title = "STREAMING";
                break;
            case 5:
                title = "POR GÊNERO";
                break;
            case 6:
                title = "POR COLETÂNEAS";
                break;
            case 7:
                title = "POR LOCALIDADE";
                break;
            case 8:
                title = "MINHA LISTA";
                break;
            default:
                title = "";
                break;
        }
        pageTitleView.setText(title);
        pageTitleView.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        // bringToFront makes the title the root's last child, so it draws over the content frame.
        if (!title.isEmpty()) {
            pageTitleView.bringToFront();
        }
    }

    /**
     * Out-of-range targets become 0 here, whereas setSelectedPosition ignores them; for example
     * forceReloadPosition(12) shows page 0.
     */
    public void forceReloadPosition(int targetPosition) {
        if (!isAdded()) return;
        int safePosition = targetPosition >= 0 && targetPosition <= 9 ? targetPosition : 0;
        // Resetting to -1 defeats the same-page check in setSelectedPosition, so the current page
        // is rebuilt as a new fragment.
        currentPage = -1;
        setSelectedPosition(safePosition, false);
    }

    /**
     * Returns -1 until the first page is set.
     */
    public int getSelectedPosition() {
        return currentPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        root.setBackgroundColor(Color.BLACK);

        FrameLayout content = new FrameLayout(requireContext());
        content.setId(R.id.custom_page_content);
        // Clipping is off so drawing by the child pages isn't cut at the frame's bounds or its
        // padding.
        content.setClipChildren(false);
        content.setClipToPadding(false);
        content.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        root.addView(content);

        pageTitleView = new TextView(requireContext());
        pageTitleView.setTextColor(Color.WHITE);
        pageTitleView.setTextSize(18);
        pageTitleView.setTypeface(android.graphics.Typeface.create("sans-serif-medium", android.graphics.Typeface.BOLD));
        pageTitleView.setLetterSpacing(.08f);
        pageTitleView.setGravity(Gravity.CENTER);
        pageTitleView.setIncludeFontPadding(false);
        pageTitleView.setPadding(dp(18), 0, dp(18), 0);
        // Elevation and the shadow layer keep the title above the page content and readable over
        // it.
        pageTitleView.setElevation(dp(20));
        pageTitleView.setBackgroundColor(Color.TRANSPARENT);
        pageTitleView.setShadowLayer(dp(3), 0, dp(1), Color.BLACK);

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dp(32)
        );
        titleParams.gravity = Gravity.TOP | Gravity.END;
        titleParams.topMargin = dp(5);
        titleParams.rightMargin = dp(18);
        root.addView(pageTitleView, titleParams);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The start page comes from the saved state, else from the "playone_start_page" intent
        // extra. Any exception or an
        // out-of-range value falls back to 0.
        int startPage = 0;
        try {
            if (getActivity() != null && getActivity().getIntent() != null) {
                startPage = getActivity().getIntent().getIntExtra("playone_start_page", 0);
            }
        } catch (Throwable ignored) {
            startPage = 0;
        }

        // Saved state wins over the intent extra, so a recreated fragment returns to the page last
        // shown rather than the launch page.
        if (savedInstanceState != null) {
            startPage = savedInstanceState.getInt(STATE_PAGE, startPage);
        }

        if (startPage < 0 || startPage > 9) {
            startPage = 0;
        }

        setSelectedPosition(startPage, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Math.max turns an unset -1 into 0, so a restore reads a valid page.
        outState.putInt(STATE_PAGE, Math.max(0, currentPage));
        super.onSaveInstanceState(outState);
    }

    public void setSelectedPosition(int position, boolean immediate) {
        // Returns early when the fragment isn't attached, since the child fragment manager needs a
        // host.
        if (!isAdded()) return;
        // Invalid positions are ignored. The current position is also ignored when the container
        // already holds a fragment; if the container is empty, the same position is rebuilt.
        if (position < 0 || position > 9 || (currentPage == position
                && getChildFragmentManager().findFragmentById(R.id.custom_page_content) != null)) {
            return;
        }

        Fragment fragment = createPage(position);
        if (fragment == null) return;

        // currentPage and the title change only once a fragment exists, just before the
        // transaction runs.
        currentPage = position;
        updatePageTitle(position);
        // commitNowAllowingStateLoss applies the replace synchronously, so findFragmentById sees
        // the new page at once. It doesn't throw if state was already saved, but a replace made
        // after that may be lost on recreation.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.custom_page_content, fragment, "custom_page_" + position)
                .commitNowAllowingStateLoss();
    }
}
