/*
 * Declares an empty final class with no fields or methods.
 */
package com.android.tcplugins.resources;

public final class ResourceStubD {
}
