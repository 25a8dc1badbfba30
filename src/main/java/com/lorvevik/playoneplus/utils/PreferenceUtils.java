package com.lorvevik.playoneplus.utils;

import android.content.Context;

import com.lorvevik.playoneplus.service.SubscriptionStatusUpdateTask;

/**
 * Sign-in state kept in the "login_status" preferences by the login screens.
 */
public class PreferenceUtils {

    public static String getUserId(Context context) {
        return context.getSharedPreferences("login_status", Context.MODE_PRIVATE).getString("userId", null);
    }

    public static boolean isLoggedIn(Context context) {
        String userId = getUserId(context);
        return userId != null && !userId.trim().isEmpty();
    }

    /**
     * Asks the server for the signed-in user's subscription and stores it (at most once an hour).
     */
    public static void updateSubscriptionStatus(Context context) {
        new SubscriptionStatusUpdateTask(context, getUserId(context)).execute();
    }
}
