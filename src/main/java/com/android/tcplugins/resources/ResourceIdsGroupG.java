/*
 * Declares three integer constants with consecutive values, from 0x7f030000 up to 0x7f030002.
 */
package com.android.tcplugins.resources;

public final class ResourceIdsGroupG {
    private static int menu = 2130903040; // 0x7f030000
    private static int menu_download_mode = 2130903041; // 0x7f030001
    private static int pluginentry = 2130903042; // 0x7f030002
}
