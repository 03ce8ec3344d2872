package com.dorbetra.lpeclientlibrary.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * Represents the creator of an LPE session.
 */
final class SessionCreator implements Parcelable.Creator {
    /**
     * {@inheritDoc}
     */
    @Override
    public final Object createFromParcel(final Parcel source) {
        final String sessionId = source.readString();
        // The start time is always restored as a Date, never null.
        final Date startTime = new Date(source.readLong());

        final Long endTimeMilliseconds = source.readLong();
        // 0 marks a session that had not ended, so hasEnded stays false after unparcelling.
        final Date endTime = endTimeMilliseconds.equals(new Long(0)) ? null : new Date(endTimeMilliseconds);

        // Only 1 means true. A flag that was unset when written (-1) comes back as null.
        final int first = source.readInt();
        final Boolean firstSession = first == -1 ? null : first == 1;
        final ArrayList events = new ArrayList();

        // The list is always non-null here, even for zero events.
        final int numEvents = source.readInt();
        for (int i = 0; i < numEvents; i++) {
            events.add(source.readParcelable(Event.class.getClassLoader()));
        }

        return new Session(sessionId, startTime, endTime, firstSession, events);
    }

    /**
     * Creates an array of session.
     * 
     * @param size The size of the array
     * @return The newly created array.
     */
    @Override
    public final Object[] newArray(final int size) {
        return new Session[size];
    }
}
