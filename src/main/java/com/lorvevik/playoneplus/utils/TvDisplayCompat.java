/*
 * Returns a context with an adjusted configuration for one narrow display profile and the
 * unchanged context otherwise. wrap checks density and dp sizes against fixed ranges; on a match
 * it scales the dp sizes to a 160 dpi reference and creates a configuration context, falling back
 * to the original context if that fails.
 */
package com.lorvevik.playoneplus.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public final class TvDisplayCompat {
    private TvDisplayCompat() {
    }

    public static Context wrap(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        int smallestWidth = configuration.smallestScreenWidthDp;
        int width = configuration.screenWidthDp;
        int height = configuration.screenHeightDp;

        // All four ranges must match; for example 240 dpi with 480 dp smallest width and 853x480
        // dp passes, while 320 dpi fails at once.
        boolean isNativeTv2K = density >= 230 && density <= 250
            && smallestWidth >= 465 && smallestWidth <= 495
            && width >= 830 && width <= 885
            && height >= 450 && height <= 515;
        if (!isNativeTv2K) return context;

        // Re-express the screen at a 160 dpi reference so layouts get the larger dp space.
        float scale = density / 160f;
        Configuration reference = new Configuration(configuration);
        reference.densityDpi = 160;
        // Worked through for 240 dpi: scale is 1.5, so 853x480 dp becomes 1280x720 dp (1279.5
        // rounds up) and smallest width 480 becomes 720.
        reference.smallestScreenWidthDp = Math.round(configuration.smallestScreenWidthDp * scale);
        reference.screenWidthDp = Math.round(configuration.screenWidthDp * scale);
        reference.screenHeightDp = Math.round(configuration.screenHeightDp * scale);

        // If the system rejects the configuration, the warning is logged and the native metrics
        // stay in effect.
        try {
            Context wrapped = context.createConfigurationContext(reference);
            DebugLog.i("PlayOneDisplay", "TV layout adapted: physical " + metrics.widthPixels + "x" + metrics.heightPixels
                + " @" + metrics.densityDpi + " dpi; app reference "
                + wrapped.getResources().getConfiguration().screenWidthDp + "x"
                + wrapped.getResources().getConfiguration().screenHeightDp + " dp @"
                + wrapped.getResources().getDisplayMetrics().densityDpi + " dpi");
            return wrapped;
        } catch (RuntimeException exception) {
            DebugLog.w("PlayOneDisplay", "Could not apply reference layout; native metrics preserved", exception);
            return context;
        }
    }
}
