/*
 * Draws a ring gauge of used storage as a fixed percentage, with a label and caption in its
 * center. The constructor computes the percent once. onDraw splits the circle into green, yellow
 * and red bands for 0-70, 70-90 and 90-100 percent, draws each band faintly as a track, then
 * overdraws it in full color up to the percent. The view is passive: not focusable, not clickable
 * and hidden from accessibility.
 */
package com.lorvevik.playoneplus.offline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

/** Small three-band storage usage gauge. */
public final class StorageUsageRingView extends View {
    /**
     * Band bounds in percent; START[i] to END[i] pair with the color at the same index.
     */
    private static final float[] START = new float[]{0f, 70f, 90f};
    private static final float[] END = new float[]{70f, 90f, 100f};
    private static final int[] COLORS = new int[]{
            Color.rgb(72, 187, 120), Color.rgb(255, 193, 65), Color.rgb(239, 71, 77)
    };

    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint caption = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int percent;

    public StorageUsageRingView(Context context, long usedBytes, long totalBytes) {
        super(context);
        // -1 marks an unknown total; otherwise used over total is rounded and clamped to 0-100, so
        // 750 of 1000 bytes gives 75, and a negative used value counts as 0.
        percent = totalBytes <= 0 ? -1
                : (int) Math.min(100, Math.max(0, Math.round(Math.max(0, usedBytes) * 100d / totalBytes)));
        setFocusable(false);
        setClickable(false);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeCap(Paint.Cap.BUTT);
        label.setTextAlign(Paint.Align.CENTER);
        label.setTypeface(android.graphics.Typeface.create("sans-serif", android.graphics.Typeface.BOLD));
        label.setColor(Color.WHITE);
        caption.setTextAlign(Paint.Align.CENTER);
        caption.setColor(Color.rgb(185, 185, 194));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        float stroke = 6f * density;
        // Fits the stroke inside the view with a 2dp margin; views too small for a positive radius
        // draw nothing.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke / 2f - 2f * density;
        if (radius <= 0) return;
        arc.setStrokeWidth(stroke);
        bounds.set(x - radius, y - radius, x + radius, y + radius);
        for (int band = 0; band < START.length; band++) {
            // Angles start at the top (-90 degrees) at 3.6 degrees per percent, with each band
            // inset 1.5 degrees at each end, leaving 3-degree gaps between bands.
            float start = -90f + START[band] * 3.6f + 1.5f;
            float sweep = (END[band] - START[band]) * 3.6f - 3f;
            arc.setColor(Color.argb(75, Color.red(COLORS[band]), Color.green(COLORS[band]), Color.blue(COLORS[band])));
            canvas.drawArc(bounds, start, sweep, false, arc);
            // Bands starting at or above the percent get only the track.
            if (percent < 0 || percent <= START[band]) continue;
            // Filled sweep for percent 80: band 0 gets 250.5 capped to its 249-degree sweep, band
            // 1 gets 34.5, and band 2 gets none.
            float visible = Math.max(0f, (Math.min(percent, END[band]) - START[band]) * 3.6f - 1.5f);
            if (visible > 0) {
                arc.setColor(COLORS[band]);
                canvas.drawArc(bounds, start, Math.min(sweep, visible), false, arc);
            }
        }
        // The view's smaller side in dp selects the smaller text sizes at 65dp or less.
        float dimension = Math.min(getWidth(), getHeight()) / density;
        label.setTextSize((dimension <= 65f ? 15f : 17f) * scaled);
        caption.setTextSize((dimension <= 65f ? 8f : 9f) * scaled);
        Paint.FontMetrics metrics = label.getFontMetrics();
        // Subtracting half of ascent plus descent centers the glyphs on y, then they are lifted
        // 4dp to leave room for the caption 14dp below.
        canvas.drawText(percent < 0 ? "—" : percent + "%", x, y - (metrics.ascent + metrics.descent) / 2f - 4f * density, label);
        canvas.drawText(percent < 0 ? "SEM DADOS" : "USADO", x, y + 14f * density, caption);
    }
}
