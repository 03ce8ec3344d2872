/*
 * Rebuilds an Attribute from a Parcel by reading three strings in sequence. A Parcel carries no
 * field names, so the order alone decides which value lands in which constructor argument.
 */
package com.dorbetra.lpeclientlibrary.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the creator of an LPE attribute.
 */
final class AttributeCreator implements Parcelable.Creator {
    /**
     * {@inheritDoc}
     */
    @Override
    public final Object createFromParcel(final Parcel source) {
        // Read order mirrors Attribute.writeToParcel: name, value, type.
        final String name = source.readString();
        final String value = source.readString();
        final String type = source.readString();
        return new Attribute(name, value, type);
    }

    /**
     * Creates an array of attributes.
     * 
     * @param size The size of the array
     * @return The newly created array.
     */
    @Override
    public final Object[] newArray(final int size) {
        // Typed as Attribute[], so the framework gets an array of the right element type. All
        // slots start null.
        return new Attribute[size];
    }
}
