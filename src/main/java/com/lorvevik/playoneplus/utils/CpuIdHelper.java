/*
 * Looks for a hardware CPU identifier as lowercase hex, trying the sunxi sys_info file first and
 * /proc/cpuinfo second. Each reader strips every non-hex character from a value and lower-cases
 * it. isValidHex then rejects empty and all-zero results. getCpuIdIfAvailable returns the first
 * value that passes, or null. Read errors are swallowed, so a missing or unreadable file just
 * means that source yields nothing.
 */
package com.lorvevik.playoneplus.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Lê identificadores de CPU (serial sunxi/chip id ou serial de /proc/cpuinfo), quando disponíveis.
 */
public final class CpuIdHelper {

    public static String getCpuIdIfAvailable() {
        String sunxi = readSunxiSerialOrChipId();
        if (isValidHex(sunxi)) {
            return sunxi;
        }

        String cpuinfo = readProcCpuinfoSerial();
        if (isValidHex(cpuinfo)) {
            return cpuinfo;
        }

        return null;
    }

    /**
     * Expects input that is already lower-cased; uppercase hex fails the final pattern.
     */
    private static boolean isValidHex(String value) {
        return value != null
                && !value.isEmpty()
                && !value.matches("^0+$")
                && value.matches("^[0-9a-f]+$");
    }

    private static String readProcCpuinfoSerial() {
        File cpuInfo = new File("/proc/cpuinfo");
        if (!cpuInfo.canRead()) {
            return null;
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(cpuInfo))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Case-insensitive prefix match, so any line starting with "serial" qualifies.
                // Example: "Serial : 0000000012ab34cd" yields "0000000012ab34cd".
                if (!line.toLowerCase(Locale.US).startsWith("serial")) {
                    continue;
                }

                int idx = line.indexOf(':');
                // Skips lines with no colon, or with the colon in first position, since they have
                // no key.
                if (idx <= 0) {
                    continue;
                }

                String candidate = line.substring(idx + 1).trim().replaceAll("[^0-9a-fA-F]", "").toLowerCase(Locale.US);
                // All-zero serials are skipped, and later matching lines are still tried.
                if (isValidHex(candidate)) {
                    return candidate;
                }
            }
        } catch (IOException ignored) {
        }

        return null;
    }

    private static String readSunxiSerialOrChipId() {
        File sysInfo = new File("/sys/class/sunxi_info/sys_info");
        if (!sysInfo.canRead()) {
            return null;
        }

        String serial = null;
        String chipId = null;

        try (BufferedReader reader = new BufferedReader(new FileReader(sysInfo))) {
            String line;
            // Later lines override earlier ones with the same key. Values read before an
            // IOException are still used below.
            while ((line = reader.readLine()) != null) {
                int idx = line.indexOf(':');
                if (idx <= 0) {
                    continue;
                }

                String key = line.substring(0, idx).trim();
                String value = line.substring(idx + 1).trim().replaceAll("[^0-9a-fA-F]", "").toLowerCase(Locale.US);
                if ("sunxi_serial".equals(key)) {
                    serial = value;
                } else if ("sunxi_chipid".equals(key)) {
                    chipId = value;
                }
            }
        } catch (IOException ignored) {
        }

        // A non-empty serial decides the result on its own. Since stripping leaves only hex, it
        // can fail only by being all zeros, and then null is returned without trying chipId.
        if (serial != null && !serial.isEmpty()) {
            return isValidHex(serial) ? serial : null;
        }

        if (chipId != null && !chipId.isEmpty()) {
            return isValidHex(chipId) ? chipId : null;
        }

        return null;
    }
}
