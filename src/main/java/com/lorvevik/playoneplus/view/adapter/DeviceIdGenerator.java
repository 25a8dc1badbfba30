package com.lorvevik.playoneplus.view.adapter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Derives the device id the server knows a device by from its MAC address: the same MAC always
 * gives the same id.
 */
public class DeviceIdGenerator {

    public String generateDeviceIdNative(String mac) {
        String input = mac == null ? "" : mac.trim().toUpperCase(Locale.ROOT);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                id.append(String.format(Locale.ROOT, "%02x", digest[i]));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
