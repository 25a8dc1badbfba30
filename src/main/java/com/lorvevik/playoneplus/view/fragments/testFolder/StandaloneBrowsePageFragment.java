/*
 * Wraps one classic screen inside a BrowseSupportFragment that has a single PageRow. The page
 * number in the arguments chooses which fragment the registry builds. The fragment hides the
 * header panel, title group and orbs, removes offsets and bottom overlays, and repeats this on
 * resume, right after view creation, 100 ms and 350 ms later, and on every global layout.
 * installChromeGuard in onViewCreated and removeChromeGuard in onDestroyView share observedRoot
 * and chromeGuard, so the layout listener lives only as long as the view.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;

import com.lorvevik.playoneplus.view.fragments.CountryFragment;
import com.lorvevik.playoneplus.view.fragments.CustomRowsFragment;
import com.lorvevik.playoneplus.view.fragments.FavouriteFragment;
import com.lorvevik.playoneplus.view.fragments.GenreFragment;
import com.lorvevik.playoneplus.view.fragments.HomeFragment;
import com.lorvevik.playoneplus.view.fragments.MoviesFragment;
import com.lorvevik.playoneplus.view.fragments.SagaFragment;
import com.lorvevik.playoneplus.view.fragments.StreamFragment;
import com.lorvevik.playoneplus.view.fragments.TvSeriesFragment;
import com.lorvevik.playoneplus.view.presenter.CustomListRowPresenter;

/**
 * Página única do BrowseSupportFragment clássico.
 *
 * Importante:
 * - esta tela é apenas container das telas clássicas;
 * - removemos headers, botões superiores e painel lateral.
 */
public class StandaloneBrowsePageFragment extends BrowseSupportFragment {

    private static final String ARG_PAGE = "page";

    /**
     * The page number is read back in onCreate, where it picks the real page.
     */
    public static StandaloneBrowsePageFragment newInstance(int page) {
        StandaloneBrowsePageFragment fragment = new StandaloneBrowsePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Headers are hidden before the adapter is set, so the browse fragment starts without the
        // side panel.
        setHeadersState(HEADERS_HIDDEN);
        setHeadersTransitionOnBackEnabled(false);

        // With no arguments, or no "page" key, page is 0, which builds HomeFragment.
        final int page = getArguments() != null ? getArguments().getInt(ARG_PAGE, 0) : 0;

        // The factory ignores the row object and always builds the captured page, so every PageRow
        // maps to that one fragment.
        getMainFragmentRegistry().registerFragment(
                PageRow.class,
                new FragmentFactory<Fragment>() {
                    @Override
                    public Fragment createFragment(Object rowObj) {
                        return createRealPage(page);
                    }
                }
        );

        ListRowPresenter rowsPresenter = new CustomListRowPresenter();
        rowsPresenter.setShadowEnabled(false);

        ArrayObjectAdapter adapter = new ArrayObjectAdapter(rowsPresenter);
        // The header id is 1000 plus the page, so page 3 gets 1003. As the only row, it is the one
        // whose fragment is shown.
        adapter.add(new PageRow(new HeaderItem((long) (1000 + page), "page")));
        setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        collapseLegacyChrome();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard catches later layouts. The three posts cover layout passes that happen right
        // after creation.
        installChromeGuard(view);
        view.post(this::collapseLegacyChrome);
        view.postDelayed(this::collapseLegacyChrome, 100);
        view.postDelayed(this::collapseLegacyChrome, 350);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed while the view still exists, before super tears it down.
        removeChromeGuard();
        super.onDestroyView();
    }

    private Fragment createRealPage(int page) {
        // Page 1 builds CustomRowsFragment with "menu" set to 3, and pages 2 to 9 map one-to-one
        // to their fragments. Page 0 and any out-of-range value build HomeFragment.
        switch (page) {
            case 1:
                Fragment rowsFragment = new CustomRowsFragment();
                Bundle args = new Bundle();
                args.putInt("menu", 3);
                rowsFragment.setArguments(args);
                return rowsFragment;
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
                return new MyAccountNewFragment();
            case 0:
            default:
                return new HomeFragment();
        }
    }

    private void collapseLegacyChrome() {
        // Failures while setting the header state are swallowed, so the view cleanup below still
        // runs.
        try {
            setHeadersState(HEADERS_HIDDEN);
            setHeadersTransitionOnBackEnabled(false);
        } catch (Throwable ignored) {
        }

        View root = getView();
        // Calls posted or made on resume can arrive when no view exists, and then there is nothing
        // to collapse.
        if (root == null) {
            return;
        }

        try {
            root.setBackgroundColor(Color.BLACK);
            root.setClipBounds(null);
        } catch (Throwable ignored) {
        }

        // The headers dock loses its width, while the title group and orbs lose their height.
        collapseById(root, "browse_headers_dock", true, false);
        collapseById(root, "browse_title_group", false, true);
        collapseById(root, "search_orb", false, true);
        collapseById(root, "title_orb", false, true);

        // The translation is reset to 0 so the content is not shifted by the browse transitions.
        resetTranslationById(root, "scale_frame");
        resetTranslationById(root, "browse_container_dock");

        // Overlays are cleared, clipping is turned off and the bottom padding is set to 0 on each
        // container.
        clearBottomOverlayById(root, "scale_frame");
        clearBottomOverlayById(root, "browse_container_dock");
        clearBottomOverlayById(root, "browse_dummy");
    }

    private void resetTranslationById(@NonNull View root, @NonNull String idName) {
        // The id is looked up first in the leanback package and then in the app package. A result
        // of 0 means the name was not found in either, and the method does nothing.
        int id = getResources().getIdentifier(idName, "id", "androidx.leanback");
        if (id == 0) {
            id = getResources().getIdentifier(idName, "id", requireContext().getPackageName());
        }
        if (id == 0) {
            return;
        }

        View target = root.findViewById(id);
        if (target != null) {
            target.setTranslationY(0f);
        }
    }

    private void clearBottomOverlayById(@NonNull View root, @NonNull String idName) {
        int id = getResources().getIdentifier(idName, "id", "androidx.leanback");
        if (id == 0) {
            id = getResources().getIdentifier(idName, "id", requireContext().getPackageName());
        }
        if (id == 0) {
            return;
        }

        View target = root.findViewById(id);
        if (target == null) {
            return;
        }

        try {
            target.getOverlay().clear();
        } catch (Throwable ignored) {
        }

        try {
            if (target instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) target;
                group.setClipChildren(false);
                group.setClipToPadding(false);
                group.setPadding(group.getPaddingLeft(), group.getPaddingTop(), group.getPaddingRight(), 0);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Converts dp to pixels with the screen density and moves the view up. For example, 10 dp at
     * density 2.0 gives a translation of -20 px.
     */
    private void shiftUpById(@NonNull View root, @NonNull String idName, int dps) {
        int id = getResources().getIdentifier(idName, "id", "androidx.leanback");
        if (id == 0) {
            id = getResources().getIdentifier(idName, "id", requireContext().getPackageName());
        }
        if (id == 0) {
            return;
        }

        View target = root.findViewById(id);
        if (target == null) {
            return;
        }

        float density = getResources().getDisplayMetrics().density;
        target.setTranslationY(-(dps * density));
    }

    private void collapseById(@NonNull View root, @NonNull String idName, boolean collapseWidth, boolean collapseHeight) {
        int id = getResources().getIdentifier(idName, "id", "androidx.leanback");
        if (id == 0) {
            id = getResources().getIdentifier(idName, "id", requireContext().getPackageName());
        }
        if (id == 0) {
            return;
        }

        View target = root.findViewById(id);
        if (target == null) {
            return;
        }

        // Besides hiding the view, focus and clicks are disabled so D-pad navigation cannot land
        // on the collapsed chrome.
        target.setVisibility(View.GONE);
        target.setFocusable(false);
        target.setFocusableInTouchMode(false);
        target.setClickable(false);
        target.setEnabled(false);
        target.setAlpha(0f);

        // Views without layout params are only hidden, not resized. The params are set only when
        // a size changes: setting them asks for a layout, whose global layout runs this again.
        ViewGroup.LayoutParams params = target.getLayoutParams();
        if (params != null && ((collapseWidth && params.width != 0) || (collapseHeight && params.height != 0))) {
            if (collapseWidth) {
                params.width = 0;
            }
            if (collapseHeight) {
                params.height = 0;
            }
            target.setLayoutParams(params);
        }
    }

    private void installChromeGuard(@NonNull View root) {
        // Any earlier listener is removed first so only one guard is ever registered. The guard
        // runs collapseLegacyChrome on each global layout.
        removeChromeGuard();
        observedRoot = root;
        chromeGuard = this::collapseLegacyChrome;

        try {
            ViewTreeObserver observer = root.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(chromeGuard);
        } catch (Throwable ignored) {
        }
    }

    private void removeChromeGuard() {
        if (observedRoot != null && chromeGuard != null) {
            try {
                ViewTreeObserver observer = observedRoot.getViewTreeObserver();
                // Removing a listener from an observer that is no longer alive throws, so it is
                // skipped. The fields are cleared either way.
                if (observer.isAlive()) {
                    observer.removeOnGlobalLayoutListener(chromeGuard);
                }
            } catch (Throwable ignored) {
            }
        }
        observedRoot = null;
        chromeGuard = null;
    }

    /**
     * Set by installChromeGuard and cleared by removeChromeGuard. Keeping the root lets the
     * listener be removed from the same observer it was added to.
     */
    private View observedRoot;
    private ViewTreeObserver.OnGlobalLayoutListener chromeGuard;
}
