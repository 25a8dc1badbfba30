/*
 * Records whether the user activated with a code or by MAC in the login_status preferences, and
 * decides from that whether to show the expiry. markCode and markMac overwrite the same key, so
 * the last call wins. shouldShowExpiry reads that key and, when neither mark is present, falls
 * back to any cached activation code in two other preference files.
 */
package com.lorvevik.playoneplus.utils;

import android.content.Context;

/**
 * Regra de exibição de expiração conforme a forma de ativação.
 *
 * - CÓDIGO: exibe a expiração.
 * - MAC: não exibe a expiração.
 *
 * Fonte gravada em login_status (PREF_KEY_SOURCE).
 */
public final class ActivationDisplayPolicy {

    public static final String PREF_KEY_SOURCE = "activation_source";
    public static final String SOURCE_CODE = "code";
    public static final String SOURCE_MAC = "mac";

    private ActivationDisplayPolicy() {
    }

    public static void markCode(Context context) {
        if (context == null) return;
        context.getSharedPreferences("login_status", Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_KEY_SOURCE, SOURCE_CODE)
                .apply();
    }

    public static void markMac(Context context) {
        if (context == null) return;
        context.getSharedPreferences("login_status", Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_KEY_SOURCE, SOURCE_MAC)
                .apply();
    }

    /**
     * A null context gives false. The mark is compared ignoring case, and an empty or unknown
     * value falls through to the caches. There, a code that is only whitespace counts as absent.
     * Example: with no mark and an activation_code of "AB12" in TvAccountCache, the result is
     * true.
     */
    public static boolean shouldShowExpiry(Context context) {
        if (context == null) return false;
        String source = context.getSharedPreferences("login_status", Context.MODE_PRIVATE)
                .getString(PREF_KEY_SOURCE, "");
        if (SOURCE_CODE.equalsIgnoreCase(source)) return true;
        if (SOURCE_MAC.equalsIgnoreCase(source)) return false;

        // Sem marca explícita: verifica se há código de ativação em cache
        String cachedCode = context.getSharedPreferences("TvAccountCache", Context.MODE_PRIVATE)
                .getString("activation_code", "");
        if (cachedCode != null && !cachedCode.trim().isEmpty()) return true;

        cachedCode = context.getSharedPreferences("tv_support_cache", Context.MODE_PRIVATE)
                .getString("activation_code", "");
        return cachedCode != null && !cachedCode.trim().isEmpty();
    }
}
