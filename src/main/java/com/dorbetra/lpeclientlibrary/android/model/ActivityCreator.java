/*
 * Rebuilds an Activity from a Parcel. It reads six scalar fields in a fixed order, then the User,
 * Device and Network parcelables, then a count followed by that many Session parcelables. Each
 * nested read passes that class's own class loader, so Parcel can find the matching CREATOR.
 */
package com.dorbetra.lpeclientlibrary.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * Represents the creator of an LPE activity.
 */
final class ActivityCreator implements Parcelable.Creator {
    /**
     * {@inheritDoc}
     */
    @Override
    public final Object createFromParcel(final Parcel source) {
        // Read order mirrors Activity.writeToParcel: the network comes before the sessions.
        final String applicationId = source.readString();
        final String applicationVersion = source.readString();
        final String apiKey = source.readString();
        final String visitorId = source.readString();
        // The timestamp arrives as a long of epoch milliseconds, and new Date turns it back into a
        // Date.
        final Date timestamp = new Date(source.readLong());
        final String signature = source.readString();
        final User user = source.readParcelable(User.class.getClassLoader());
        final Device device = source.readParcelable(Device.class.getClassLoader());
        final Network network = source.readParcelable(Network.class.getClassLoader());
        final ArrayList sessions = new ArrayList();

        // The count must come before the sessions, exactly as they were written. A count of 0
        // gives an empty list.
        final int numSessions = source.readInt();
        for (int i = 0; i < numSessions; i++) {
            sessions.add(source.readParcelable(Session.class.getClassLoader()));
        }
        // The constructor takes sessions before network, which is the reverse of the read order
        // above.
        return new Activity(applicationId, applicationVersion, apiKey, visitorId, timestamp, signature, user, device,
                sessions, network);
    }

    /**
     * Creates an array of activities.
     * 
     * @param size The size of the array
     * @return The newly created array.
     */
    @Override
    public final Object[] newArray(final int size) {
        return new Activity[size];
    }
}
