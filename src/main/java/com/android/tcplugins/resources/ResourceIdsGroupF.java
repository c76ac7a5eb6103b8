/*
 * Declares one integer constant, app_name, whose value is 0x7f050000.
 */
package com.android.tcplugins.resources;

public final class ResourceIdsGroupF {
    private static int app_name = 2131034112; // 0x7f050000
}
