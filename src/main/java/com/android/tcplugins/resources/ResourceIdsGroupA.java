/*
 * Declares 24 named integer constants whose values rise by one each, in declaration order.
 */
package com.android.tcplugins.resources;

public final class ResourceIdsGroupA {
    /**
     * The first value, 2131165184, is 0x7f070000 in the hex style used by the sibling classes.
     * Each later field adds one, so splash88_50 is 0x7f070001 and the last field, usbdisk, is
     * 2131165207, which is 0x7f070017. Inserting or reordering a field here does not shift the
     * other values, because each literal is written out separately.
     */
    private static int splash88_31 = 2131165184;
    private static int splash88_50 = 2131165185;
    private static int splash88_70 = 2131165186;
    private static int splash88_71 = 2131165187;
    private static int splash88_72 = 2131165188;
    private static int splash88_73 = 2131165189;
    private static int splash88_74 = 2131165190;
    private static int splash88_74a = 2131165191;
    private static int splash88_79 = 2131165192;
    private static int splash88_80 = 2131165193;
    private static int splash88_84 = 2131165194;
    private static int splash88_88 = 2131165195;
    private static int splash88_91 = 2131165196;
    private static int splash88_91a = 2131165197;
    private static int splash88_92 = 2131165198;
    private static int splash88_95 = 2131165199;
    private static int splash88_96 = 2131165200;
    private static int splash88_96a = 2131165201;
    private static int splash88_99 = 2131165202;
    private static int splash88_love = 2131165203;
    private static int splash88_tray = 2131165204;
    private static int ornaments = 2131165205;
    private static int SplashScreen88 = 2131165206;
    private static int usbdisk = 2131165207;
}
