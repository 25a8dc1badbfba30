/*
 * Builds a notification-center dialog in code and fills it with notifications fetched through
 * TvNotificationClient. show lays out the header, a scrolling list and a loading message, sizes
 * and dims the window, shows it and starts load at attempt 0. load replaces the list contents with
 * an error, an empty state or one card per item, retrying empty or failed results with delays
 * posted to a main-looper Handler. Cards and the mark-all button call markRead and, on success,
 * run the caller's runnable; that same runnable also runs when the dialog is dismissed and
 * whenever a non-empty list is displayed. The list layout and mark-all button are the state passed
 * between show, load, markAll and the cards.
 */
package com.lorvevik.playoneplus.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvevik.playoneplus.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TvNotificationCenterDialog {
    /**
     * Retries are posted to the main looper because they go on to change views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Attempts 0 and 1 may retry, so at most three fetches happen for one load sequence.
     */
    private static final int FIRST_OPEN_EMPTY_RETRIES = 2;

    private TvNotificationCenterDialog() {
    }

    /**
     * Nothing is shown for a null or finishing activity; otherwise onDismissed runs on dismiss,
     * after each non-empty list is displayed and after each successful mark-read.
     */
    public static void show(Activity activity, String deviceId, Runnable onDismissed) {
        if (activity == null || activity.isFinishing()) return;

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(activity, 30), dp(activity, 24), dp(activity, 30), dp(activity, 24));
        root.setBackground(panelBackground());

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView title = text(activity, activity.getString(R.string.tv_notifications_title), 28, Color.WHITE, true);
        // Zero width with weight 1 lets the title take the leftover space and pushes both buttons
        // to the right edge.
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button readAllButton = actionButton(activity, activity.getString(R.string.tv_notifications_mark_all));
        LinearLayout.LayoutParams readAllParams = new LinearLayout.LayoutParams(dp(activity, 190), dp(activity, 48));
        header.addView(readAllButton, readAllParams);

        Button closeButton = actionButton(activity, activity.getString(R.string.tv_notifications_close));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(dp(activity, 120), dp(activity, 48));
        closeParams.setMargins(dp(activity, 12), 0, 0, 0);
        header.addView(closeButton, closeParams);
        root.addView(header);

        TextView subtitle = text(activity, activity.getString(R.string.tv_notifications_subtitle), 14, Color.parseColor("#B8FFFFFF"), false);
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subParams.setMargins(0, dp(activity, 7), 0, dp(activity, 18));
        root.addView(subtitle, subParams);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 makes the scroll area fill the space between the subtitle and
        // the bottom padding.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView loading = text(activity, activity.getString(R.string.tv_notifications_loading), 17, Color.parseColor("#D0FFFFFF"), false);
        loading.setGravity(Gravity.CENTER);
        loading.setPadding(0, dp(activity, 50), 0, dp(activity, 50));
        // This placeholder stays while empty results are retried and is removed only when load
        // finally clears the list.
        list.addView(loading);

        closeButton.setOnClickListener(v -> dialog.dismiss());
        // Marking all reuses the same list and button, so the reload replaces the cards in place.
        readAllButton.setOnClickListener(v -> markAll(activity, deviceId, list, readAllButton, onDismissed));

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
            // Example: 1920x1080 px at density 1.5 gives width min(1689, 1680) = 1680 px and
            // height min(928, 975) = 928 px.
            params.width = Math.min((int) (screenWidth * 0.88f), dp(activity, 1120));
            params.height = Math.min((int) (screenHeight * 0.86f), dp(activity, 650));
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The dim amount is set on the params after the first setAttributes, so the params are
            // applied a second time to carry it.
            params.dimAmount = 0.72f;
            window.setAttributes(params);
        }
        // Runs for every dismissal, whether from the close button or the back key.
        dialog.setOnDismissListener(d -> {
            if (onDismissed != null) onDismissed.run();
        });

        dialog.show();
        // Focus starts on the close button so the D-pad has a defined first target.
        closeButton.requestFocus();
        // The first fetch starts only after the dialog is visible, so the loading text is on
        // screen while it runs.
        load(activity, deviceId, list, readAllButton, onDismissed, 0);
    }

    private static void load(
            Activity activity,
            String deviceId,
            LinearLayout list,
            Button readAllButton,
            Runnable onNotificationsRead,
            int attempt
    ) {
        TvNotificationClient.fetch(activity, deviceId, 50, new TvNotificationClient.NotificationResultCallback() {
            @Override public void onResult(TvNotificationClient.NotificationResult result) {
                // Results that arrive after the activity has started finishing are dropped without
                // touching the views.
                if (activity.isFinishing()) return;
                // An empty first result is retried a few times before the empty state is shown.
                if (result.ok && result.items.isEmpty() && attempt < FIRST_OPEN_EMPTY_RETRIES) {
                    // Traced: attempt 0 empty waits 260 ms, attempt 1 empty waits 620 ms, and an
                    // empty attempt 2 falls through to the empty message.
                    long delay = attempt == 0 ? 260L : 620L;
                    MAIN.postDelayed(() -> {
                        if (!activity.isFinishing()) {
                            load(activity, deviceId, list, readAllButton, onNotificationsRead, attempt + 1);
                        }
                    }, delay);
                    return;
                }

                // Clears the loading text or earlier cards so a reload from markAll never
                // duplicates items.
                list.removeAllViews();
                // Mark-all stays enabled only for a successful result with unread items; otherwise
                // it is disabled and dimmed to 0.45 alpha.
                boolean canMarkAll = result.ok && result.unreadCount > 0;
                readAllButton.setEnabled(canMarkAll);
                readAllButton.setAlpha(canMarkAll ? 1f : 0.45f);

                if (!result.ok) {
                    // A failed fetch also retries, after 320 ms and then 720 ms, showing a fresh
                    // loading message; after attempt 2 the error message replaces it.
                    if (attempt < FIRST_OPEN_EMPTY_RETRIES) {
                        TextView temporaryMessage = text(activity, activity.getString(R.string.tv_notifications_loading), 17, Color.parseColor("#D0FFFFFF"), false);
                        temporaryMessage.setGravity(Gravity.CENTER);
                        temporaryMessage.setPadding(0, dp(activity, 50), 0, dp(activity, 50));
                        list.addView(temporaryMessage);
                        long delay = attempt == 0 ? 320L : 720L;
                        MAIN.postDelayed(() -> {
                            if (!activity.isFinishing()) {
                                load(activity, deviceId, list, readAllButton, onNotificationsRead, attempt + 1);
                            }
                        }, delay);
                        return;
                    }
                    list.addView(empty(activity, activity.getString(R.string.tv_notifications_error)));
                    return;
                }
                if (result.items.isEmpty()) {
                    list.addView(empty(activity, activity.getString(R.string.tv_notifications_empty)));
                    return;
                }
                for (TvNotificationClient.NotificationItem item : result.items) {
                    list.addView(notificationCard(activity, deviceId, item, onNotificationsRead));
                }
                // The callback runs on every non-empty display, including reloads after mark-all,
                // not only when an item is marked read.
                if (onNotificationsRead != null) onNotificationsRead.run();
            }
        });
    }

    /**
     * Builds one focusable card whose background, meta text and colours reflect the item's read
     * state and whether it has focus.
     */
    private static View notificationCard(
            Activity activity,
            String deviceId,
            TvNotificationClient.NotificationItem item,
            Runnable onNotificationsRead
    ) {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setFocusable(true);
        card.setClickable(true);
        card.setPadding(dp(activity, 20), dp(activity, 16), dp(activity, 20), dp(activity, 16));
        card.setBackground(cardBackground(item.read, false));

        TextView titleView = text(activity, item.title, 19, Color.WHITE, true);
        titleView.setMaxLines(2);
        card.addView(titleView);

        TextView messageView = text(activity, item.message, 15, Color.parseColor("#D7FFFFFF"), false);
        messageView.setMaxLines(5);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(0, dp(activity, 7), 0, dp(activity, 9));
        card.addView(messageView, messageParams);

        // The meta line combines the localized type label and the reformatted date, prefixed with
        // a dot when unread and followed by a link hint when a non-blank link exists.
        String meta = typeLabel(activity, item.type) + "  •  " + formatDate(item.createdAt);
        if (!item.read) meta = "●  " + meta;
        if (item.linkUrl != null && !item.linkUrl.trim().isEmpty()) {
            meta += "  •  " + activity.getString(R.string.tv_notifications_open_link);
        }
        TextView metaView = text(activity, meta, 12, Color.parseColor(item.read ? "#86FFFFFF" : "#FF5B64"), false);
        card.addView(metaView);

        // Cancelling any running animation and resetting the scale keeps the card at normal size
        // before the focus colours are swapped.
        card.setOnFocusChangeListener((v, hasFocus) -> {
            card.animate().cancel();
            card.setScaleX(1f);
            card.setScaleY(1f);
            card.setBackground(cardBackground(item.read, hasFocus));
            titleView.setTextColor(Color.WHITE);
            messageView.setTextColor(hasFocus ? Color.WHITE : Color.parseColor("#D7FFFFFF"));
            metaView.setTextColor(hasFocus ? Color.parseColor("#FFB4B9") : Color.parseColor(item.read ? "#86FFFFFF" : "#FF5B64"));
        });
        // A read item only opens its link; an unread item is marked read first, and if that fails
        // nothing changes and the link stays unopened.
        card.setOnClickListener(v -> {
            if (item.read) {
                openLinkIfNeeded(activity, item.linkUrl);
                return;
            }
            TvNotificationClient.markRead(activity, deviceId, item.id, false, (success, unreadCount) -> {
                if (!success) return;
                item.read = true;
                // The rebuilt meta text drops the unread dot but keeps the link hint rule used
                // when the card was created.
                metaView.setText(typeLabel(activity, item.type) + "  •  " + formatDate(item.createdAt)
                    + (item.linkUrl == null || item.linkUrl.trim().isEmpty() ? "" : "  •  " + activity.getString(R.string.tv_notifications_open_link)));
                metaView.setTextColor(Color.parseColor("#86FFFFFF"));
                // hasFocus keeps the focused style if the card is still selected when the callback
                // arrives.
                card.setBackground(cardBackground(true, card.hasFocus()));
                if (onNotificationsRead != null) onNotificationsRead.run();
                openLinkIfNeeded(activity, item.linkUrl);
            });
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, dp(activity, 11));
        card.setLayoutParams(params);
        return card;
    }

    /**
     * Sends id 0 with the all-items flag; on success it restarts load from attempt 0 and runs the
     * callback, while the returned unread count is not used.
     */
    private static void markAll(Activity activity, String deviceId, LinearLayout list, Button readAllButton, Runnable onNotificationsRead) {
        TvNotificationClient.markRead(activity, deviceId, 0, true, (success, unreadCount) -> {
            if (!success) return;
            load(activity, deviceId, list, readAllButton, onNotificationsRead, 0);
            if (onNotificationsRead != null) onNotificationsRead.run();
        });
    }

    /**
     * Only http and https links are opened; blank links and other schemes are skipped, and any
     * exception from parsing or from startActivity, such as no matching activity, is swallowed.
     */
    private static void openLinkIfNeeded(Activity activity, String linkUrl) {
        if (linkUrl == null || linkUrl.trim().isEmpty()) return;
        try {
            Uri uri = Uri.parse(linkUrl.trim());
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable ignored) {
        }
    }

    private static Button actionButton(Activity activity, String label) {
        Button button = new Button(activity);
        button.setText(label);
        button.setTextSize(12);
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        button.setBackground(buttonBackground(false));
        button.setPadding(dp(activity, 10), 0, dp(activity, 10), 0);
        // Focus inverts the button to white with black text, and losing focus restores the dark
        // style.
        button.setOnFocusChangeListener((v, hasFocus) -> {
            button.setBackground(buttonBackground(hasFocus));
            button.setTextColor(hasFocus ? Color.BLACK : Color.WHITE);
        });
        return button;
    }

    private static TextView empty(Activity activity, String message) {
        TextView view = text(activity, message, 17, Color.parseColor("#B8FFFFFF"), false);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(activity, 20), dp(activity, 70), dp(activity, 20), dp(activity, 70));
        return view;
    }

    private static TextView text(Activity activity, String value, int sp, int color, boolean bold) {
        TextView view = new TextView(activity);
        // Null text shows as an empty string, so item fields may be null.
        view.setText(value == null ? "" : value);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setIncludeFontPadding(false);
        view.setTypeface(Typeface.create("sans-serif", bold ? Typeface.BOLD : Typeface.NORMAL));
        view.setLineSpacing(0, 1.08f);
        return view;
    }

    private static GradientDrawable panelBackground() {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {
            Color.parseColor("#171717"), Color.parseColor("#080808")
        });
        drawable.setCornerRadius(24f);
        drawable.setStroke(1, Color.parseColor("#343434"));
        return drawable;
    }

    private static GradientDrawable cardBackground(boolean read, boolean focused) {
        // Focus takes precedence over read state; unread cards keep a red 1 px border, and focused
        // cards get a 3 px one.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, focused ? new int[] {
            Color.parseColor("#32171A"), Color.parseColor("#171717")
        } : read ? new int[] {
            Color.parseColor("#191919"), Color.parseColor("#101010")
        } : new int[] {
            Color.parseColor("#281416"), Color.parseColor("#151010")
        });
        drawable.setCornerRadius(16f);
        drawable.setStroke(focused ? 3 : 1, focused ? Color.parseColor("#E50914") : (read ? Color.parseColor("#333333") : Color.parseColor("#E50914")));
        return drawable;
    }

    private static GradientDrawable buttonBackground(boolean focused) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(focused ? Color.WHITE : Color.parseColor("#242424"));
        drawable.setCornerRadius(12f);
        drawable.setStroke(1, focused ? Color.WHITE : Color.parseColor("#444444"));
        return drawable;
    }

    private static String typeLabel(Activity activity, String type) {
        // Matching ignores case; null and unknown types both fall back to the info label.
        String normalized = type == null ? "info" : type.toLowerCase(Locale.ROOT);
        switch (normalized) {
            case "warning": return activity.getString(R.string.tv_notification_type_warning);
            case "maintenance": return activity.getString(R.string.tv_notification_type_maintenance);
            case "update": return activity.getString(R.string.tv_notification_type_update);
            case "subscription": return activity.getString(R.string.tv_notification_type_subscription);
            case "news": return activity.getString(R.string.tv_notification_type_news);
            default: return activity.getString(R.string.tv_notification_type_info);
        }
    }

    private static String formatDate(String value) {
        if (value == null || value.trim().isEmpty()) return "";
        String raw = value.trim();
        // Fractional seconds are dropped so that a zone suffix after them still parses.
        String withoutFraction = raw.replaceFirst("(\\d{2}:\\d{2}:\\d{2})\\.\\d+", "$1");
        // The zone pattern is tried before the plain 'T' pattern because parse accepts leading
        // matches and would otherwise ignore a trailing offset.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat input = new SimpleDateFormat(pattern, Locale.US);
                // Output uses the device locale as day/month/year hour:minute; if no pattern
                // parses, the trimmed input is shown unchanged.
                SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                return output.format(input.parse(withoutFraction));
            } catch (Throwable ignored) {}
        }
        return raw;
    }

    private static int dp(Activity activity, int value) {
        // Converts dp to pixels with rounding; for example 30 dp at density 1.5 gives 45 px.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

}
