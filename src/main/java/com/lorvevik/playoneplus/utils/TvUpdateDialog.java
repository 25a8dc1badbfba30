/*
 * Builds the app's update dialogs entirely in code: a checking spinner, an offer of a new version,
 * a download progress panel, an up-to-date notice and a check-failure notice. Each public entry
 * point returns null when the activity is null or finishing. Otherwise it creates a
 * transparent-window Dialog through baseDialog and fills a padded panel from root with views from
 * the text and button helpers. It then shows the dialog, and only afterwards calls size to rewrite
 * the window attributes. The three notices share one builder, status. The offer dialog also starts
 * a changelog auto-scroll loop that stops on dismiss, and the download dialog hands back a
 * DownloadHandle through which the caller pushes progress.
 */
package com.lorvevik.playoneplus.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvevik.playoneplus.R;

import java.util.Locale;

/** Dialogos nativos da atualizacao, criados em runtime. */
public final class TvUpdateDialog {

    /**
     * Only static helpers live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private TvUpdateDialog() {}

    /**
     * Passes progress as true, so status draws a spinner instead of a badge, adds no button and
     * makes the dialog non-cancelable. The caller must therefore dismiss the returned dialog
     * itself, after checking it for null.
     */
    public static Dialog showChecking(Activity activity) {
        return status(activity, "VERIFICANDO ATUALIZAÇÃO",
                "Consultando a Central de Downloads do PlayOne+.", true,
                "↻", Color.parseColor("#E50914"), null);
    }

    /**
     * Overload for when the download size is unknown: it passes 0 bytes, which makes the size line
     * fall back to the generic text.
     */
    public static Dialog showAvailable(Activity activity, String versionName, String changelog,
            boolean dismissible, Runnable onUpdate) {
        return showAvailable(activity, versionName, changelog, 0L, dismissible, onUpdate);
    }

    /**
     * The dismissible flag only decides whether the later button is added. The update button
     * always dismisses first and then runs onUpdate if it is non-null. The method returns null
     * when the activity is null or finishing.
     */
    public static Dialog showAvailable(Activity activity, String versionName, String changelog,
            long sizeBytes, boolean dismissible, Runnable onUpdate) {
        if (activity == null || activity.isFinishing()) return null;
        Dialog dialog = baseDialog(activity);
        LinearLayout root = root(activity, 38, 32);

        TextView eyebrow = text(activity, "NOVA VERSÃO DISPONÍVEL", 14, Color.parseColor("#E50914"), true);
        root.addView(eyebrow);

        TextView title = text(activity, "PlayOne+  " + safe(versionName), 30, Color.WHITE, true);
        LinearLayout.LayoutParams titleParams = wrap();
        titleParams.setMargins(0, dp(activity, 8), 0, dp(activity, 7));
        root.addView(title, titleParams);

        // A sizeBytes of 0 or less selects the generic line. For example, 1572864 bytes goes
        // through formatBytes as 1536 KB and then 1.5 MB, giving "Atualização oficial • 1.5 MB".
        TextView sizeLabel = text(activity,
                sizeBytes > 0 ? "Atualização oficial • " + formatBytes(sizeBytes)
                        : "Atualização oficial pela Central de Downloads",
                14, Color.parseColor("#AFAFAF"), false);
        root.addView(sizeLabel);

        LinearLayout notesCard = new LinearLayout(activity);
        notesCard.setOrientation(LinearLayout.VERTICAL);
        notesCard.setPadding(dp(activity, 20), dp(activity, 16), dp(activity, 20), dp(activity, 16));
        notesCard.setBackground(notesBackground(activity));
        LinearLayout.LayoutParams notesParams = wrap();
        notesParams.setMargins(0, dp(activity, 22), 0, 0);
        root.addView(notesCard, notesParams);

        TextView notesTitle = text(activity, "O QUE HÁ DE NOVO", 13,
                Color.parseColor("#E50914"), true);
        notesCard.addView(notesTitle);

        // A null or whitespace-only changelog is empty after safe trims it, so the fixed fallback
        // text is shown instead.
        TextView notes = text(activity,
                safe(changelog).isEmpty() ? "Melhorias de desempenho, estabilidade e experiência." : safe(changelog),
                16, Color.parseColor("#E8E8E8"), false);
        notes.setLineSpacing(dp(activity, 2), 1f);
        notes.setPadding(0, 0, dp(activity, 6), dp(activity, 4));
        // The notes sit in a ScrollView with a fixed 126dp height. Making it non-focusable keeps
        // D-pad focus on the buttons while the auto-scroll loop moves the text.
        ScrollView notesScroll = new ScrollView(activity);
        notesScroll.setFillViewport(true);
        notesScroll.setVerticalScrollBarEnabled(false);
        notesScroll.setFocusable(false);
        notesScroll.setFocusableInTouchMode(false);
        notesScroll.setClipToPadding(false);
        notesScroll.addView(notes, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(activity, 126));
        scrollParams.setMargins(0, dp(activity, 8), 0, 0);
        notesCard.addView(notesScroll, scrollParams);
        // Starts before the dialog is shown. If the views have no measured height yet when a tick
        // runs, max comes out as 0 and the loop simply retries.
        startAutoScrollNotes(dialog, notesScroll, notes);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams buttonsParams = wrap();
        buttonsParams.setMargins(0, dp(activity, 24), 0, 0);
        root.addView(buttons, buttonsParams);

        if (dismissible) {
            Button later = button(activity, "DEPOIS", false);
            later.setOnClickListener(v -> dialog.dismiss());
            buttons.addView(later, new LinearLayout.LayoutParams(dp(activity, 150), dp(activity, 52)));
        }
        // Added after the optional later button, so it sits at the end of the right-aligned row
        // with a 12dp gap.
        Button update = button(activity, "ATUALIZAR AGORA", true);
        LinearLayout.LayoutParams buy = new LinearLayout.LayoutParams(dp(activity, 220), dp(activity, 52));
        buy.setMargins(dp(activity, 12), 0, 0, 0);
        buttons.addView(update, buy);
        update.setOnClickListener(v -> {
            dialog.dismiss();
            if (onUpdate != null) onUpdate.run();
        });
        // Content is set, the dialog is shown and then sized. Focus goes to the update button
        // last, so the D-pad starts on it even when the later button exists.
        dialog.setContentView(root);
        dialog.show();
        size(dialog, activity, 820);
        update.requestFocus();
        return dialog;
    }

    /**
     * Returns null when the activity is null or finishing. Otherwise it shows a non-cancelable
     * panel whose bar starts determinate at 0 of 100, and the returned handle is the only way to
     * update or close it.
     */
    public static DownloadHandle showDownloading(Activity activity, String versionName) {
        if (activity == null || activity.isFinishing()) return null;
        Dialog dialog = baseDialog(activity);
        LinearLayout root = root(activity, 38, 32);

        TextView title = text(activity, "ATUALIZANDO PLAYONE+", 14,
                Color.parseColor("#E50914"), true);
        root.addView(title);

        TextView subtitle = text(activity, "Baixando versão " + safe(versionName), 27,
                Color.WHITE, true);
        LinearLayout.LayoutParams subtitleParams = wrap();
        subtitleParams.setMargins(0, dp(activity, 8), 0, dp(activity, 22));
        root.addView(subtitle, subtitleParams);

        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setProgress(0);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 10)));

        LinearLayout info = new LinearLayout(activity);
        info.setOrientation(LinearLayout.HORIZONTAL);
        info.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams infoParams = wrap();
        infoParams.setMargins(0, dp(activity, 12), 0, 0);
        root.addView(info, infoParams);

        TextView detail = text(activity, "Preparando download…", 14, Color.parseColor("#BDBDBD"), false);
        // Zero width with weight 1 lets the detail text take all remaining row width, which pushes
        // the percent label to the right edge.
        info.addView(detail, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView valuePercent = text(activity, "0%", 18, Color.WHITE, true);
        info.addView(valuePercent);

        TextView note = text(activity,
                "Não desligue a TV durante a atualização. A instalação será aberta automaticamente ao terminar.",
                13, Color.parseColor("#8F8F8F"), false);
        LinearLayout.LayoutParams noteParams = wrap();
        noteParams.setMargins(0, dp(activity, 22), 0, 0);
        root.addView(note, noteParams);

        // Back cannot close this dialog while the download runs, so it has to be closed through
        // DownloadHandle.dismiss.
        dialog.setCancelable(false);
        dialog.setContentView(root);
        dialog.show();
        size(dialog, activity, 760);
        return new DownloadHandle(dialog, bar, valuePercent, detail);
    }

    /**
     * Notice with a check badge and an OK button that only dismisses. Being non-progress, it stays
     * cancelable with back.
     */
    public static Dialog showCurrent(Activity activity, String versionName) {
        return status(activity, "VOCÊ ESTÁ ATUALIZADO",
                "Esta TV já está usando a versão mais recente do PlayOne+.\n\nVersão " + safe(versionName), false,
                "✓", Color.parseColor("#46D369"), "OK");
    }

    /**
     * Failure notice with a "!" badge and a close button that only dismisses.
     */
    public static Dialog showError(Activity activity) {
        return status(activity, "NÃO FOI POSSÍVEL VERIFICAR",
                "Não conseguimos consultar a Central de Downloads agora. Confira sua conexão e tente novamente.", false,
                "!", Color.parseColor("#FF5B64"), "FECHAR");
    }

    /**
     * Keeps the views of one download dialog so the caller can update them. Android views must be
     * changed on the main thread, so its methods should be called from there.
     */
    public static final class DownloadHandle {
        private final Dialog dialog;
        private final ProgressBar progress;
        private final TextView percent;
        private final TextView detail;

        public DownloadHandle(Dialog dialog, ProgressBar progress, TextView percent, TextView detail) {
            this.dialog = dialog;
            this.progress = progress;
            this.percent = percent;
            this.detail = detail;
        }

        public void dismiss() {
            // Dismisses only while the dialog is showing and swallows any failure, so repeated
            // calls, or calls after the activity is gone, do not throw.
            try { if (dialog.isShowing()) dialog.dismiss(); } catch (Throwable ignored) {}
        }

        /**
         * A total of 0 or less means the length is unknown: the bar turns indeterminate, the
         * percent shows an ellipsis and the detail shows a string resource. Otherwise percentValue
         * is clamped to 0..100, so 130 shows 100% and -5 shows 0%. The detail then reads like
         * "12.0 MB de 48.0 MB".
         */
        public void setProgress(int percentValue, long downloaded, long total) {
            int safePercent = Math.max(0, Math.min(100, percentValue));
            progress.setIndeterminate(total <= 0);
            if (total > 0) progress.setProgress(safePercent);
            percent.setText(total > 0 ? safePercent + "%" : "…");
            if (total > 0) {
                detail.setText(formatBytes(downloaded) + " de " + formatBytes(total));
            } else {
                detail.setText(detail.getContext().getString(R.string.update_file_downloading));
            }
        }
    }

    /**
     * Removes the title bar and makes the window background transparent, so only the rounded panel
     * from root is visible. requestWindowFeature has to run before setContentView, which callers
     * do later.
     */
    private static Dialog baseDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Shared builder for the three notices. When progress is true it shows a spinner and makes the
     * dialog non-cancelable; otherwise the icon text is drawn as a badge in the accent color. A
     * null buttonText adds no button at all.
     */
    private static Dialog status(Activity activity, String title, String message, boolean progress,
            String icon, int accent, String buttonText) {
        if (activity == null || activity.isFinishing()) return null;
        Dialog dialog = baseDialog(activity);
        LinearLayout root = root(activity, 38, 32);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        if (progress) {
            ProgressBar bar = new ProgressBar(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(activity, 40), dp(activity, 40));
            params.setMargins(0, 0, dp(activity, 18), 0);
            header.addView(bar, params);
        } else {
            TextView badge = text(activity, icon, 36, accent, true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(activity, 46), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, dp(activity, 14), 0);
            header.addView(badge, params);
        }
        TextView heading = text(activity, title, 25, Color.WHITE, true);
        header.addView(heading, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(header);

        TextView body = text(activity, message, 16, Color.parseColor("#D8D8D8"), false);
        LinearLayout.LayoutParams bodyParams = wrap();
        // The 60dp left margin lines the body up under the heading: the badge is 46dp wide plus a
        // 14dp margin, which equals 60dp.
        bodyParams.setMargins(dp(activity, 60), dp(activity, 12), 0, 0);
        root.addView(body, bodyParams);

        if (buttonText != null) {
            Button button = button(activity, buttonText, true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(activity, 170), dp(activity, 50));
            params.gravity = Gravity.END;
            params.setMargins(0, dp(activity, 26), 0, 0);
            root.addView(button, params);
            button.setOnClickListener(v -> dialog.dismiss());
            // Focus is requested in the show listener because the button needs to be attached to a
            // visible window to take focus.
            dialog.setOnShowListener(d -> button.requestFocus());
        }

        // Notices without a spinner can be closed with back; the checking dialog cannot.
        dialog.setCancelable(!progress);
        dialog.setContentView(root);
        dialog.show();
        size(dialog, activity, 720);
        return dialog;
    }

    /**
     * Vertical panel padded by the given dp values on both axes. It draws the panel background
     * that baseDialog's transparent window leaves visible.
     */
    private static LinearLayout root(Activity activity, int horizontalDp, int verticalDp) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(activity, horizontalDp), dp(activity, verticalDp),
                dp(activity, horizontalDp), dp(activity, verticalDp));
        root.setBackground(panelBackground(activity));
        return root;
    }

    /**
     * Two-color diagonal gradient with 24dp corners and a 1dp border.
     */
    private static GradientDrawable panelBackground(Activity activity) {
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{Color.parseColor("#191919"), Color.parseColor("#070707")});
        gradient.setCornerRadius(dp(activity, 24));
        gradient.setStroke(dp(activity, 1), Color.parseColor("#4A4A4A"));
        return gradient;
    }

    /**
     * Flat fill with 16dp corners and a 1dp border, used behind the changelog.
     */
    private static GradientDrawable notesBackground(Activity activity) {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(Color.parseColor("#111111"));
        gradient.setCornerRadius(dp(activity, 16));
        gradient.setStroke(dp(activity, 1), Color.parseColor("#292929"));
        return gradient;
    }

    /**
     * Full-width, content-height params; callers add their own margins to them.
     */
    private static LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A null value becomes empty text. The size goes through setTextSize(float), so it is read as
     * sp.
     */
    private static TextView text(Activity activity, String value, float sizeSp, int color, boolean bold) {
        TextView view = new TextView(activity);
        view.setText(value == null ? "" : value);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        if (bold) view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return view;
    }

    /**
     * The background set here has no focus state, so the focus listener swaps in a new drawable
     * and text color through updateButtonStyle each time focus changes.
     */
    private static Button button(Activity activity, String text, boolean accent) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextSize(14);
        button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        button.setFocusable(true);
        button.setPadding(dp(activity, 14), 0, dp(activity, 14), 0);
        button.setBackground(buttonBackground(activity, accent, false));
        button.setOnFocusChangeListener((v, hasFocus) -> updateButtonStyle(
                button, activity, accent, v, hasFocus));
        return button;
    }

    /**
     * A focused non-accent button gets a light fill, so its text switches to black; every other
     * state uses white text.
     */
    private static void updateButtonStyle(Button button, Activity activity, boolean accent,
            View view, boolean focused) {
        button.setBackground(buttonBackground(activity, accent, focused));
        button.setTextColor(focused && !accent ? Color.BLACK : Color.WHITE);
    }

    /**
     * Focus picks a brighter fill for either variant, and only the unfocused non-accent variant
     * gets a 1dp border.
     */
    private static GradientDrawable buttonBackground(Activity activity, boolean accent, boolean focused) {
        GradientDrawable shape = new GradientDrawable();
        if (focused) {
            shape.setColor(accent ? Color.parseColor("#F6121D") : Color.WHITE);
        } else {
            shape.setColor(Color.parseColor(accent ? "#E50914" : "#303030"));
        }
        shape.setCornerRadius(dp(activity, 10));
        if (!accent && !focused) {
            shape.setStroke(dp(activity, 1), Color.parseColor("#555555"));
        }
        return shape;
    }

    /**
     * Width is the smaller of maxWidthDp and 78% of the screen width. For example, a 1920px screen
     * at density 2 with 820dp gives min(1640, 1497) = 1497px. Height wraps content and the dialog
     * is centered. This runs after show, and returns early if the dialog has no window.
     */
    private static void size(Dialog dialog, Activity activity, int maxWidthDp) {
        Window window = dialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        params.width = Math.min(dp(activity, maxWidthDp), (int) (screenWidth * 0.78f));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.78f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    // Rola as notas 1px por vez; ao chegar no fim, espera e volta ao topo. Para quando o dialogo fecha.
    private static void startAutoScrollNotes(Dialog dialog, ScrollView scroll, TextView text) {
        if (dialog == null || scroll == null || text == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        // A one-element array lets the delayed lambda re-post the outer runnable, which it cannot
        // reach as this.
        Runnable[] ref = new Runnable[1];
        ref[0] = new Runnable() {
            @Override
            public void run() {
                // Checked on every tick, so a tick already queued does nothing once the dialog is
                // closed.
                if (!dialog.isShowing()) return;
                // This is the scrollable distance. For example, notes 300px tall in a 252px
                // viewport give max 48, so 48 one-pixel steps 42ms apart (about 2s) reach the end.
                int max = Math.max(0, text.getHeight() - scroll.getHeight());
                // Either the text fits or nothing is measured yet, so the loop polls again in
                // 1200ms.
                if (max <= 0) {
                    handler.postDelayed(this, 1200);
                    return;
                }
                // At the end, only the return-to-top lambda is posted and no other tick, so just
                // one chain runs. The lambda waits 1600ms, smooth-scrolls to the top, then
                // restarts ticking 1800ms later.
                if (scroll.getScrollY() >= max) {
                    handler.postDelayed(() -> {
                        if (!dialog.isShowing()) return;
                        scroll.smoothScrollTo(0, 0);
                        handler.postDelayed(ref[0], 1800);
                    }, 1600);
                } else {
                    scroll.scrollBy(0, 1);
                    handler.postDelayed(this, 42);
                }
            }
        };
        // The first tick is posted on the view, and later ones go through handler.
        scroll.postDelayed(ref[0], 1800);
        // This replaces any dismiss listener already on the dialog. Clearing every callback on
        // handler stops both the ticking and a pending return to the top.
        dialog.setOnDismissListener(d -> handler.removeCallbacksAndMessages(null));
    }

    /**
     * Multiplies by the display density and rounds, so 38dp at density 1.5 gives 57px.
     */
    private static int dp(Activity activity, int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Turns null into empty text and trims; used for version names and the changelog.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Divides by 1024 until the value drops below 1024 or reaches GB. Plain bytes print as whole
     * numbers, and larger units use one decimal with a dot via Locale.US, so 1536 gives "1.5 KB".
     * Zero or negative input gives empty text.
     */
    private static String formatBytes(long bytes) {
        if (bytes <= 0) return "";
        double value = bytes;
        String[] units = new String[]{"B", "KB", "MB", "GB"};
        int unit = 0;
        while (value >= 1024d && unit < units.length - 1) {
            value /= 1024d;
            unit++;
        }
        String number = unit == 0 ? String.valueOf((long) value)
                : String.format(Locale.US, "%.1f", value);
        return number + " " + units[unit];
    }
}
