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
    public final Object createFromParcel(final Parcel arg0) {
        // Read order mirrors Activity.writeToParcel: the network comes before the sessions.
        final String applicationId = arg0.readString();
        final String applicationVersion = arg0.readString();
        final String apiKey = arg0.readString();
        final String visitorId = arg0.readString();
        final Date timestamp = new Date(arg0.readLong());
        final String signature = arg0.readString();
        final User user = arg0.readParcelable(User.class.getClassLoader());
        final Device device = arg0.readParcelable(Device.class.getClassLoader());
        final Network network = arg0.readParcelable(Network.class.getClassLoader());
        final ArrayList sessions = new ArrayList();

        final int numSessions = arg0.readInt();
        for (int i = 0; i < numSessions; i++) {
            sessions.add(arg0.readParcelable(Session.class.getClassLoader()));
        }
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
