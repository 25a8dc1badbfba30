/*
 * Adds nothing to RowsSupportFragment and is marked deprecated.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import androidx.leanback.app.RowsSupportFragment;

@Deprecated
public class StandaloneRowsSupportFragment extends RowsSupportFragment {
}
