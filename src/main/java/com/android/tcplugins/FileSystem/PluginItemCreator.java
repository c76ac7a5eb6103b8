/*
 * Parcelable creator for PluginItem. createFromParcel hands the parcel to the PluginItem(Parcel)
 * constructor, and newArray allocates a typed array of the requested size, which typed list reads
 * need.
 */
package com.android.tcplugins.FileSystem;

import android.os.Parcel;
import android.os.Parcelable;

final class PluginItemCreator implements Parcelable.Creator {

  private static PluginItem readPluginItem(Parcel parcel) { return new PluginItem(parcel); }
  private static PluginItem[] newPluginItemArray(int arraySize) { return new PluginItem[arraySize]; }

  @Override
  public final Object createFromParcel(Parcel parcel) { return new PluginItem(parcel); }
  @Override
  public final Object[] newArray(int arraySize) { return new PluginItem[arraySize]; }
}
