package com.dorbetra.lpeclientlibrary.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import com.dorbetra.lpeclientlibrary.android.xml.XmlUtils;
import com.dorbetra.lpeclientlibrary.android.xml.XmlWritable;

/**
 * Represents an LPE event.
 */
public class Event implements Parcelable, XmlWritable {
    /** Tag for log entries. */
    private static final String TAG = Event.class.getName();

    /** The parcelable creator. */
    public static final Parcelable.Creator CREATOR = new EventCreator();

    /** The xsd attribute type. */
    private String eventType;

    /** The xsd attribute timestamp. */
    private Date timestamp;

    /** The xsd element attributes. */
    private List attributes;

    /**
     * Creates an LPE event of the given name.
     * 
     * @param eventType The event type.
     */
    public Event(final String eventType) {
        this.eventType = eventType;
        // The timestamp records when the event object was created, not when it is sent.
        this.timestamp = new Date();
        // It starts empty, so writeXml omits the attributes wrapper until something is added.
        this.attributes = new ArrayList();
    }

    /**
     * Creates a new instance.
     * 
     * @param eventType The eventType attribute.
     * @param timestamp The timestamp attribute.
     * @param attributes The attributes element.
     */
    Event(final String eventType, final Date timestamp, final ArrayList attributes) {
        this.eventType = eventType;
        this.timestamp = timestamp;
        this.attributes = attributes;
    }

    /**
     * Return the event type.
     * 
     * @return The event type.
     */
    public final String getEventType() {
        return eventType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        // begin event
        serializer.startTag(null, "event");
        // Type and timestamp are always written. The timestamp must be non-null for formatDate.
        serializer.attribute(null, "type", this.eventType);
        serializer.attribute(null, "timestamp", XmlUtils.formatDate(this.timestamp));

        // if we have attributes, add all attributes
        if (attributes != null && attributes.isEmpty() == false) {
            serializer.startTag(null, "attributes");
            for (Attribute attribute : (List<Attribute>) attributes) {
                attribute.writeXml(serializer);
            }
            serializer.endTag(null, "attributes");
        }

        // end event
        serializer.endTag(null, "event");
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
        // Write the identifier and the timestamp of an event
        dest.writeString(eventType);
        // timestamp must be non-null here. The attribute count is written next so EventCreator
        // reads exactly that many parcelables.
        dest.writeLong(timestamp.getTime());

        // Write how many attributes we have
        dest.writeInt(attributes == null ? 0 : attributes.size());
        if (attributes != null) {
            for (Attribute attribute : (List<Attribute>) attributes) {
                dest.writeParcelable(attribute, flags);
            }
        }
    }
}
