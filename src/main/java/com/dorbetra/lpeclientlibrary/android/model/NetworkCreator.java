/*
 * Rebuilds a Network from two strings, read in the order Network.writeToParcel writes them. It
 * uses the package-private constructor, so no system service is queried.
 */
package com.dorbetra.lpeclientlibrary.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the creator of an LPE network.
 */
final class NetworkCreator implements Parcelable.Creator {
    /**
     * {@inheritDoc}
     */
    @Override
    public final Object createFromParcel(final Parcel source) {
        // Read order mirrors Network.writeToParcel: type, carrier.
        final String type = source.readString();
        final String carrier = source.readString();
        return new Network(type, carrier);
    }

    /**
     * Creates an array of networks.
     * 
     * @param size The size of the array
     * @return The newly created array.
     */
    @Override
    public final Object[] newArray(final int size) {
        // The framework fills this array. All slots start null.
        return new Network[size];
    }
}
