package com.dorbetra.lpeclientlibrary.android.model;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import com.dorbetra.lpeclientlibrary.android.device.DeviceUtils;
import com.dorbetra.lpeclientlibrary.android.xml.XmlWritable;

/**
 * Represents an LPE device. Data are taken from the TelephonyManager and the Build.
 * 
 */
public class Device implements Parcelable, XmlWritable {
    /** The parcelable creator. */
    public static final Parcelable.Creator CREATOR = new DeviceCreator();

    /** The xsd attribute type. */
    private String deviceType;

    /** The xsd attribute make. */
    private String make;

    /** The xsd attribute model. */
    private String model;

    /** The xsd attribute osName. */
    private String osName;

    /** The xsd attribute osVersion. */
    private String osVersion;

    /** The xsd attribute platformUniqueId. */
    private String platformUniqueId;

    /** The xsd attribute macAddress. */
    private String macAddress;

    /** The xsd attribute imei. */
    private String imei;

    /**
     * Creates a device using the specified context to get information from the TelephonyManager and the Build.
     * 
     * @param context The current application context.
     */
    public Device(final Context context) {
        // tm is needed only for the IMEI. On Android, getDeviceId requires the phone-state
        // permission.
        final TelephonyManager tm = DeviceUtils.getTelephonyManager(context);

        // The type and OS name are constants; only make, model and OS version come from Build.
        this.deviceType = "MOBILEAPPLICATION";
        this.make = Build.BRAND;
        this.model = Build.MODEL;
        this.osName = "Android";
        this.osVersion = Build.VERSION.RELEASE;
        // This is empty rather than null, so writeXml still emits the attribute.
        this.platformUniqueId = "";
        // This may come back null when unavailable, in which case writeXml omits the attribute.
        this.macAddress = DeviceUtils.getMacAddress(context);
        this.imei = tm.getDeviceId();
    }

    /**
     * Creates a new instance.
     * 
     * @param deviceType The deviceType attribute.
     * @param make The make attribute.
     * @param model The model attribute.
     * @param osName The osName attribute.
     * @param osVersion The osVersion attribute.
     * @param platformUniqueId The platformUniqueId attribute.
     * @param macAddress The macAddress attribute.
     * @param imei The imei attribute.
     */
    Device(final String deviceType, final String make, final String model, final String osName, final String osVersion,
           final String platformUniqueId, final String macAddress, final String imei) {
        this.deviceType = deviceType;
        this.make = make;
        this.model = model;
        this.osName = osName;
        this.osVersion = osVersion;
        this.platformUniqueId = platformUniqueId;
        this.macAddress = macAddress;
        this.imei = imei;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        // Begin device
        serializer.startTag(null, "device");
        // Every device attribute is optional; a null value is simply not written.
        if (deviceType != null) {
            serializer.attribute(null, "type", deviceType);
        }
        if (make != null) {
            serializer.attribute(null, "make", make);
        }
        if (model != null) {
            serializer.attribute(null, "model", model);
        }
        if (osName != null) {
            serializer.attribute(null, "osName", osName);
        }
        if (osVersion != null) {
            serializer.attribute(null, "osVersion", osVersion);
        }
        if (platformUniqueId != null) {
            serializer.attribute(null, "platformUniqueId", platformUniqueId);
        }
        if (macAddress != null) {
            serializer.attribute(null, "macAddress", macAddress);
        }
        if (imei != null) {
            serializer.attribute(null, "imei", imei);
        }
        serializer.endTag(null, "device");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Field order must match the order CREATOR reads them back. A null string round-trips as
        // null.
        dest.writeString(deviceType);
        dest.writeString(make);
        dest.writeString(model);
        dest.writeString(osName);
        dest.writeString(osVersion);
        dest.writeString(platformUniqueId);
        dest.writeString(macAddress);
        dest.writeString(imei);
    }
}
