package com.dorbetra.lpeclientlibrary.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import com.dorbetra.lpeclientlibrary.android.xml.XmlWritable;

/**
 * Represents an LPE attribute.
 */
public class Attribute implements Parcelable, XmlWritable {
    /** The parcelable creator. */
    public static final Parcelable.Creator CREATOR = new AttributeCreator();

    /** The xsd name attribute. */
    private String name;

    /** The xsd value attribute. */
    private String value;

    /** The xsd type attribute. */
    private String type;

    /**
     * Instance constructor.
     * 
     * @param name The name attribute.
     * @param value The value attribute.
     * @param type The type attribute.
     */
    public Attribute(final String name, final String value, final String type) {
        // writeXml emits all three values unconditionally, unlike the optional attributes of the
        // other elements.
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        // Attribute is a leaf element with no children; the name, value and type are written as
        // XML attributes.
        serializer.startTag(null, "attribute");
        serializer.attribute(null, "name", this.name);
        serializer.attribute(null, "value", this.value);
        serializer.attribute(null, "type", this.type);
        serializer.endTag(null, "attribute");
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
        // Field order is name, value, type, and it must match the order CREATOR reads them back.
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(type);
    }

}
