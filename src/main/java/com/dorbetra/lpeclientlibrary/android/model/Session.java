package com.dorbetra.lpeclientlibrary.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

import com.dorbetra.lpeclientlibrary.android.xml.XmlUtils;
import com.dorbetra.lpeclientlibrary.android.xml.XmlWritable;

/**
 * Represents an LPE session.
 */
public class Session implements Parcelable, XmlWritable {
    /** Tag for log entries. */
    private static final String TAG = Session.class.getName();

    /** The parcelable creator. */
    public static final Parcelable.Creator CREATOR = new SessionCreator();

    /** The xsd attribute sessionId. */
    private String sessionId;

    /** The xsd attribute startTime. */
    private Date startTime;

    /** The xsd attribute endTime. */
    private Date endTime;

    /** The xsd attribute firstSession. */
    private Boolean firstSession;

    /** The xsd element events. */
    private ArrayList events;

    /**
     * Create a LPE session.
     */
    public Session() {
        // The start time is the construction time; the end time stays null until end is called.
        this.startTime = new Date();
        // Each new session gets a fresh random UUID as its identifier.
        this.sessionId = UUID.randomUUID().toString();
        this.events = new ArrayList();
    }

    /**
     * Creates a new instance.
     * 
     * @param sessionId The sessionId attribute.
     * @param startTime The startTime attribute.
     * @param endTime The endTime attribute.
     * @param firstSession The firstSession attribute.
     * @param events The events element.
     */
    Session(final String sessionId, final Date startTime, final Date endTime, final Boolean firstSession,
            final ArrayList events) {
        this.sessionId = sessionId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.firstSession = firstSession;
        this.events = events;
    }

    /**
     * Add an event to this session.
     * 
     * @param event The event.
     */
    public final void addEvent(final Event event) {
        if (event != null) {
            events.add(event);
        }
    }

    /**
     * Set the first session flag.
     * 
     * @param firstSession the first session flag.
     */
    public final void setFirstSession(final Boolean firstSession) {
        this.firstSession = firstSession;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        // begin session
        serializer.startTag(null, "session");
        serializer.attribute(null, "sessionId", sessionId);
        serializer.attribute(null, "sessionStartTime", XmlUtils.formatDate(startTime));
        // sessionEndTime appears only once end has been called.
        if (endTime != null) {
            serializer.attribute(null, "sessionEndTime", XmlUtils.formatDate(endTime));
        }
        // firstSession is three-valued: unset omits the attribute, otherwise "true" or "false" is
        // written.
        if (firstSession != null) {
            serializer.attribute(null, "firstSession", firstSession.toString());
        }

        // if we have events, add all of them
        if (events != null && events.isEmpty() == false) {
            serializer.startTag(null, "events");
            for (Event event : (ArrayList<Event>) events) {
                event.writeXml(serializer);
            }
            serializer.endTag(null, "events");
        }

        // end session
        serializer.endTag(null, "session");
    }

    /**
     * Verify if the session has ended.
     * 
     * @return True if the session is ended.
     */
    public final boolean hasEnded() {
        return this.endTime != null;
    }

    /**
     * Ends the session.
     */
    public final void end() {
        // Calling end again overwrites the earlier end time.
        this.endTime = new Date();
    }

    /**
     * Return the number of events in the session
     * 
     * @return The number of events.
     */
    public final int getEventCount() {
        // A null event list counts as 0, so sign and toString never fail on it.
        return events == null ? 0 : events.size();
    }

    /**
     * get the session's end time
     * 
     * @return the end time of the session
     */
    public final Date getEndTime() {
        return endTime;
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
        // Write the identifier and the start and end times of the session
        dest.writeString(sessionId);
        // startTime must be non-null; the sessionId may be null.
        dest.writeLong(startTime.getTime());
        // A null end time is written as 0, and SessionCreator turns 0 back into null.
        dest.writeLong(endTime == null ? 0 : endTime.getTime());
        // An unset flag is written as -1, false as 0, and SessionCreator reads -1 back as unset.
        dest.writeInt((firstSession == null) ? -1 : firstSession ? 1 : 0);

        // Write how many events we have
        dest.writeInt(events == null ? 0 : events.size());
        if (events != null) {
            for (Event event : (ArrayList<Event>) events) {
                dest.writeParcelable(event, flags);
            }
        }
    }
}
