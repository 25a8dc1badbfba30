/*
 * Finds a hardware MAC address for the device and returns it as twelve uppercase hex digits with
 * separators removed, or "" when none is found. resolve checks two interfaces in an order that
 * depends on the device model. For each interface it tries the sysfs address file first and then
 * the NetworkInterface API. A reader's result is accepted only if it passes isValidMac. The first
 * valid MAC is saved to private SharedPreferences, and that saved value is returned only when
 * every hardware probe fails.
 */
package com.lorvevik.playoneplus.utils;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

public final class StableMacResolver {

    private static final String TAG = "PLAYONE_DEVICE_ID";
    /**
     * save and load share this preference file name and key; renaming either one orphans a MAC
     * already cached under the old name.
     */
    private static final String PREFS = "stable_device_identity";
    private static final String KEY_LAST_VALID_MAC = "last_valid_mac";

    private StableMacResolver() {
    }

    /**
     * Uses Locale.US so the result does not depend on the device locale, and turns null into "".
     * For example, "aa:bb:cc:dd:ee:0f" becomes "AABBCCDDEE0F". Other stray characters are kept, so
     * the format still has to be checked in isValidMac.
     */
    public static String normalize(String mac) {
        if (mac == null) return "";
        return mac.replace(":", "")
                .replace("-", "")
                .trim()
                .toUpperCase(Locale.US);
    }

    /**
     * Normalizes first, so separators and case do not matter and "aa-bb-cc-dd-ee-ff" passes. After
     * that, anything other than exactly twelve hex digits fails, and so do the three fixed values
     * checked below.
     */
    public static boolean isValidMac(String mac) {
        if (mac == null) return false;

        String clean = normalize(mac);
        if (!clean.matches("[0-9A-F]{12}")) return false;
        if ("000000000000".equals(clean)) return false;
        if ("FFFFFFFFFFFF".equals(clean)) return false;
        if ("020000000000".equals(clean)) return false;

        return true;
    }

    public static String readHardwareInterface(String iface) {
        if (iface == null || iface.trim().isEmpty()) return "";
        iface = iface.trim();

        String mac = readSysfsMac(iface);
        if (isValidMac(mac)) return normalize(mac);

        mac = readNetworkInterfaceMac(iface);
        if (isValidMac(mac)) return normalize(mac);

        return "";
    }

    private static String readNetworkInterfaceMac(String iface) {
        try {
            Enumeration<NetworkInterface> interfaces =
                    NetworkInterface.getNetworkInterfaces();

            for (NetworkInterface ni : Collections.list(interfaces)) {
                if (ni == null || ni.getName() == null) continue;
                if (!ni.getName().equalsIgnoreCase(iface)) continue;

                byte[] bytes = ni.getHardwareAddress();
                if (bytes == null || bytes.length == 0) continue;

                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    // Formatter prints a Byte argument with %X as its unsigned value, so byte -85
                    // becomes "AB" and is not sign-extended. The 02 width pads byte 10 to "0A".
                    sb.append(String.format(Locale.US, "%02X", b));
                }

                return normalize(sb.toString());
            }
        } catch (Throwable e) {
            DebugLog.w(TAG,
                    "NetworkInterface MAC unavailable iface=" + iface +
                            " reason=" + e.getClass().getSimpleName());
        }

        return "";
    }

    private static String readSysfsMac(String iface) {
        try (BufferedReader br = new BufferedReader(
                new FileReader("/sys/class/net/" + iface + "/address"))) {
            return normalize(br.readLine());
        } catch (Throwable e) {
            DebugLog.w(TAG,
                    "sysfs MAC unavailable iface=" + iface +
                            " reason=" + e.getClass().getSimpleName());
            return "";
        }
    }

    /**
     * Probes wlan0 first on MIBO X2 models and eth0 first on other devices,
     * falling back to the last cached valid MAC.
     */
    public static String resolve(Context context) {
        // "X2" must match the whole trimmed model name, while "MIBO X2" can appear anywhere in it.
        // Both checks use the uppercased name, so "mibo x2 pro" gets the wlan0-first order.
        String model = Build.MODEL == null ? "" : Build.MODEL.trim();
        boolean x2 = model.toUpperCase(Locale.US).equals("X2") ||
                model.toUpperCase(Locale.US).contains("MIBO X2");

        String[] ifaces = x2
                ? new String[]{"wlan0", "eth0"}
                : new String[]{"eth0", "wlan0"};

        for (String iface : ifaces) {
            String mac = readSysfsMac(iface);
            if (isValidMac(mac)) {
                // Each hardware hit overwrites the cache, so the fallback below is always the
                // latest address actually read from hardware.
                save(context, mac);
                DebugLog.i(TAG,
                        "MAC resolved source=sysfs iface=" + iface +
                                " mac=" + mac);
                return mac;
            }

            mac = readNetworkInterfaceMac(iface);
            if (isValidMac(mac)) {
                save(context, mac);
                DebugLog.i(TAG,
                        "MAC resolved source=NetworkInterface iface=" + iface +
                                " mac=" + mac);
                return mac;
            }
        }

        // Reached only when both readers fail on both interfaces. The cached value is checked
        // again, so an empty or bad preference gives "" rather than an invalid MAC.
        String cached = load(context);
        if (isValidMac(cached)) {
            DebugLog.w(TAG,
                    "MAC hardware unavailable; using last valid cached MAC=" +
                            cached);
            return cached;
        }

        DebugLog.e(TAG,
                "MAC unavailable from hardware and no valid cache model=" +
                        model);
        return "";
    }

    /**
     * Skips a null context and any invalid value, so this method never stores a bad MAC. apply()
     * updates memory at once and writes to disk in the background.
     */
    private static void save(Context context, String mac) {
        if (context == null || !isValidMac(mac)) return;

        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LAST_VALID_MAC, normalize(mac))
                .apply();
    }

    /**
     * A null context or a missing key gives "". resolve still validates whatever this returns.
     */
    private static String load(Context context) {
        if (context == null) return "";

        return normalize(
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                        .getString(KEY_LAST_VALID_MAC, "")
        );
    }
}
