package com.lorvevik.playoneplus.utils;

/**
 * The device flags of the last server configuration (cpuid_enable, cpuid_models) for this process.
 */
public class RemoteFlags {
    private static volatile boolean globalEnable = true;
    private static volatile String cpuIdModelsCsv = "";

    public static void setGlobalEnable(boolean enable) {
        globalEnable = enable;
    }

    public static void setCpuIdModelsCsv(String csv) {
        cpuIdModelsCsv = csv == null ? "" : csv;
    }
}
