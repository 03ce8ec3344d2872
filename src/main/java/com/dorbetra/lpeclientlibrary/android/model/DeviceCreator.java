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
    public final Object createFromParcel(final Parcel arg0) {
        // Read order mirrors Device.writeToParcel.
        final String deviceType = arg0.readString();
        final String make = arg0.readString();
        final String model = arg0.readString();
        final String osName = arg0.readString();
        final String osVersion = arg0.readString();
        final String platformUniqueId = arg0.readString();
        final String macAddress = arg0.readString();
        final String imei = arg0.readString();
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
