/*
 * Declares three consecutive integer constants, from 0x7f020000 up to 0x7f020002, in declaration
 * order.
 */
package com.android.tcplugins.resources;

public final class ResourceIdsGroupH {
    private static int openreadme = 2130837504; // 0x7f020000
    private static int on = 2130837505; // 0x7f020001
    private static int off = 2130837506; // 0x7f020002
}
