/*
 * Shows a fixed-size animated loading GIF as the whole view of a fragment, centered when placed in
 * a FrameLayout.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lorvevik.playoneplus.R;

public class SpinnerFragment extends Fragment {

  private static final String TAG = "SpinnerFragment";
  /**
   * FrameLayout.LayoutParams takes these sizes in pixels, not dp.
   */
  private static final int SPINNER_WIDTH = 100;
  private static final int SPINNER_HEIGHT = 100;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ImageView imageView = new ImageView(container.getContext());
    // In any other parent the image gets that parent's default layout params, and the fixed size
    // and centering are not applied.
    if (container instanceof FrameLayout) {
      final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
          SPINNER_WIDTH, SPINNER_HEIGHT, Gravity.CENTER);
      imageView.setLayoutParams(
          layoutParams);
    }
    // Glide.with(this) ties the GIF load to this fragment's lifecycle.
    Glide.with(this).asGif().load(R.drawable.loading).into(imageView);
    return imageView;
  }
}
