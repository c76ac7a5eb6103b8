/*
 * Declares one integer constant, layout, whose value is 0x7f040000.
 */
package com.android.tcplugins.resources;

public final class ResourceIdsGroupC {
    private static int layout = 2130968576; // 0x7f040000
}
