/*
 * Rebuilds a Device from a Parcel. Eight strings are read in sequence and passed to the
 * constructor in that same order, so adding a field means changing the writer, this reader and the
 * constructor together.
 */
package com.dorbetra.lpeclientlibrary.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the creator of an LPE device.
 */
final class DeviceCreator implements Parcelable.Creator {
    /**
     * {@inheritDoc}
     */
    @Override
    public final Object createFromParcel(final Parcel source) {
        // Read order mirrors Device.writeToParcel.
        final String deviceType = source.readString();
        final String make = source.readString();
        final String model = source.readString();
        final String osName = source.readString();
        final String osVersion = source.readString();
        final String platformUniqueId = source.readString();
        final String macAddress = source.readString();
        // Any of these values can be null, because readString returns null for a string that was
        // written as null.
        final String imei = source.readString();
        return new Device(deviceType, make, model, osName, osVersion, platformUniqueId, macAddress, imei);
    }

    /**
     * Creates an array of devices.
     * 
     * @param size The size of the array
     * @return The newly created array.
     */
    @Override
    public final Object[] newArray(final int size) {
        return new Device[size];
    }
}
