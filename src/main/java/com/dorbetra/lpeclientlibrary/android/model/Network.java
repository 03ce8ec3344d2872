/*
 * Holds two strings about the current connection: the active network's type name and the mobile
 * operator name. It writes them either as a network XML element or as two parcel strings. The
 * Context constructor reads both once, from ConnectivityManager and TelephonyManager. The
 * two-string constructor rebuilds an instance from a Parcel without touching system services.
 * writeToParcel writes type before carrier, and NetworkCreator must read them in that order.
 */
package com.dorbetra.lpeclientlibrary.android.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import com.dorbetra.lpeclientlibrary.android.device.DeviceUtils;
import com.dorbetra.lpeclientlibrary.android.xml.XmlWritable;

/**
 * Represents an LPE network. Data are taken from the ConnectivityManager and the TelephonyManager.
 */
public class Network implements Parcelable, XmlWritable {
    /** The parcelable creator. */
    public static final Parcelable.Creator CREATOR = new NetworkCreator();

    /** The xsd attribute type. */
    private String type;

    /** The xsd attribute carrier. */
    private String carrier;

    /**
     * Creates a network using the specified context to get the active connection and the carrier.
     * 
     * @param context The current application context.
     */
    public Network(final Context context) {
        // The service is looked up on the context that DeviceUtils.getApplicationContext returns,
        // not on the argument itself.
        final ConnectivityManager connMan = (ConnectivityManager) DeviceUtils.getApplicationContext(context)
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connMan.getActiveNetworkInfo();
        // For example "WIFI" or "MOBILE"; null without an active network.
        this.type = info != null ? info.getTypeName() : null;
        // A null TelephonyManager leaves carrier null, and writeXml then omits that attribute.
        final TelephonyManager tm = DeviceUtils.getTelephonyManager(context);
        this.carrier = tm != null ? tm.getNetworkOperatorName() : null;
    }

    /**
     * Creates a new instance.
     * 
     * @param type The type attribute.
     * @param carrier The carrier attribute.
     */
    Network(final String type, final String carrier) {
        this.type = type;
        this.carrier = carrier;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        // When both fields are null, the output is an empty network element. The null namespace
        // argument writes the tag with no namespace.
        serializer.startTag(null, "network");
        // A null value is simply not written.
        if (type != null) {
            serializer.attribute(null, "type", type);
        }
        if (carrier != null) {
            serializer.attribute(null, "carrier", carrier);
        }
        serializer.endTag(null, "network");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // 0 declares that the parcel contents include no file descriptors.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Field order must match the order CREATOR reads them back.
        dest.writeString(type);
        dest.writeString(carrier);
    }
}
