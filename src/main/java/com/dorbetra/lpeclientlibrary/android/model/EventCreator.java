package com.dorbetra.lpeclientlibrary.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * Represents the creator of an LPE event.
 */
final class EventCreator implements Parcelable.Creator {
    /**
     * {@inheritDoc}
     */
    @Override
    public final Object createFromParcel(final Parcel source) {
        // Read order mirrors Event.writeToParcel: type, timestamp, count, then the attributes.
        final String type = source.readString();
        final Date timestamp = new Date(source.readLong());
        final ArrayList attributes = new ArrayList();

        // The attribute list is never null after unparcelling, even when the count is 0.
        final int numAttributes = source.readInt();
        for (int i = 0; i < numAttributes; i++) {
            attributes.add(source.readParcelable(Attribute.class.getClassLoader()));
        }
        return new Event(type, timestamp, attributes);
    }

    /**
     * Creates an array of events.
     * 
     * @param size The size of the array
     * @return The newly created array.
     */
    @Override
    public final Object[] newArray(final int size) {
        return new Event[size];
    }
}
