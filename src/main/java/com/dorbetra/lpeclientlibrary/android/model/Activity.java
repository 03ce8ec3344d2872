package com.dorbetra.lpeclientlibrary.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

import com.dorbetra.lpeclientlibrary.android.xml.XmlUtils;
import com.dorbetra.lpeclientlibrary.android.xml.XmlWritable;

/**
 * Represents an LPE activity.
 */
public class Activity implements Parcelable, XmlWritable {
    /** Tag for log entries. */
    private static final String TAG = Activity.class.getName();

    /** The parcelable creator. */
    public static final Parcelable.Creator CREATOR = new ActivityCreator();

    /** The xsd attribute applicationId. */
    private String applicationId;

    /** the xsd attribute applicationVersion. */
    private String applicationVersion;

    /** The xsd attribute apiKey. */
    private String apiKey;

    /** The xsd attribute visitorId. */
    private String visitorId;

    /** The xsd attribute timestamp. */
    private Date timestamp;


    /** The xsd attribute signature. */
    private String signature;

    /** The xsd element Device. */
    private Device device;

    /** The xsd element user. */
    private User user;

    /** The xsd element sessions. */
    private ArrayList sessions;

    /** The xsd element Network. */
    private Network network;

    /**
     * Creates an LPE activity.
     * 
     * @param context Context used to collect the device and network information.
     * @param apiKey The API key.
     * @param applicationId The application identifier.
     * @param applicationVersion The application version.
     */
    public Activity(final Context context, final String apiKey, final String applicationId, final String applicationVersion) {
        // Start with an empty list so addSession can append without a null check, and sign can
        // iterate it.
        this.sessions = new ArrayList();

        this.device = new Device(context);
        this.network = new Network(context);

        this.apiKey = apiKey;
        this.applicationId = applicationId;
        this.applicationVersion = applicationVersion;
        // The timestamp is fixed when the activity is created. It goes into both the signed key
        // and the XML, so changing it after sign leaves a signature that no longer matches the
        // written timestamp.
        this.timestamp = new Date();
    }

    /**
     * Instance constructor.
     * 
     * @param applicationId The applicationId attribute.
     * @param applicationVersion The applicationVersion attribute.
     * @param apiKey The apiKey attribute.
     * @param visitorId The visitorId attribute.
     * @param timestamp The timestamp attribute.
     * @param signature The signature attribute.
     * @param user The user element.
     * @param device The device element.
     * @param sessions The sessions element.
     * @param network The network element.
     */
    Activity(final String applicationId, final String applicationVersion, final String apiKey, final String visitorId,
             final Date timestamp, final String signature, final User user, final Device device,
             final ArrayList sessions, final Network network) {
        this.applicationId = applicationId;
        this.applicationVersion = applicationVersion;
        this.apiKey = apiKey;
        this.visitorId = visitorId;
        this.timestamp = timestamp;
        this.signature = signature;
        this.user = user;
        this.device = device;
        this.sessions = sessions;
        this.network = network;
    }

    /**
     * Return the application identifier.
     * 
     * @return The application identifier.
     */
    public final String getApplicationId() {
        return applicationId;
    }

    /**
     * Add a LPE session to this activity.
     * 
     * @param session The LPE session.
     */
    public final void addSession(final Session session) {
        // A null session is ignored silently.
        if (session != null) {
            sessions.add(session);
        }
    }

    /**
     * Set the user of this activity.
     * 
     * @param user The user
     */
    public final void setUser(final User user) {
        this.user = user;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeXml(final XmlSerializer serializer) throws IOException {
        // Begin Activity
        serializer.startTag(null, "activity");

        // XmlSerializer only accepts attributes right after startTag, so every attribute must come
        // before the first child element.
        serializer.attribute(null, "applicationId", applicationId);
        serializer.attribute(null, "applicationVersion", applicationVersion);
        serializer.attribute(null, "apiKey", apiKey);
        serializer.attribute(null, "timestamp", XmlUtils.formatDate(timestamp));
        // visitorId and signature are optional. The signature is set only by a successful sign or
        // by the package-private constructor.
        if (visitorId != null) {
            serializer.attribute(null, "visitorId", visitorId);
        }
        if (signature != null) {
            serializer.attribute(null, "signature", signature);
        }

        // User
        if (this.user != null) {
            this.user.writeXml(serializer);
        } else {
            // Create a temporary user
            (new User()).writeXml(serializer);
        }

        // Device
        if (this.device != null) {
            this.device.writeXml(serializer);
        }

        // Network
        if (this.network != null) {
            this.network.writeXml(serializer);
        }

        // Sessions
        if (sessions != null && sessions.isEmpty() == false) {
            // The sessions wrapper is left out when there are no sessions.
            serializer.startTag(null, "sessions");
            for (Session session : (ArrayList<Session>) sessions) {
                session.writeXml(serializer);
            }
            serializer.endTag(null, "sessions");
        }

        // End Activity
        serializer.endTag(null, "activity");
    }

    /**
     * Sign the activity. The signature is computed from the application identifier, the API key, the timestamp, the
     * total number of events of all of the sessions and the shared secret.
     * 
     * @param sharedSecret The shared secret, appended last to the signed key.
     * @return Whether the activity was signed successfully.
     */
    public final boolean sign(final String sharedSecret) {
        // Compute the total number of events
        int totalNumberOfEvents = 0;
        // Every session counts, whether it has ended or not.
        for (Session session : (ArrayList<Session>) sessions) {
            totalNumberOfEvents += session.getEventCount();
        }

        // The key is "appId#apiKey#timestamp#N#sharedSecret#", including the trailing '#'.
        // Changing the field order, a separator or the date format changes the resulting hash.
        final StringBuilder key = new StringBuilder();
        key.append(applicationId).append('#');
        key.append(apiKey).append('#');
        key.append(XmlUtils.formatDate(timestamp)).append('#');

        // Signature number based on the total number of events
        key.append(totalNumberOfEvents * 990709).append('#');
        key.append(sharedSecret).append('#');

        // On failure the previous signature is kept (null if never signed), and false tells the
        // caller not to rely on it.
        try {
            // Key is done, generate the signature
            this.signature = XmlUtils.sha1(key.toString());
        } catch (NoSuchAlgorithmException e) {
            return false;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        return true;
    }

    /**
     * Return the list of sessions.
     * 
     * @return The sessions list.
     */
    public final ArrayList getSessions() {
        // This returns the live list, not a copy, so changes made by callers change this activity.
        return sessions;
    }

    /**
     * Set the visitor identifier.
     * 
     * @param visitorId The visitor identifier.
     */
    public final void setVisitorId(final String visitorId) {
        this.visitorId = visitorId;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        int numEvents = 0, numSessions = 0;

        if (sessions != null) {
            for (Session session : (ArrayList<Session>) sessions) {
                numSessions++;
                numEvents += session.getEventCount();
            }
        }

        return "app-id:" + applicationId + ",api-key:" + apiKey + ",num-sessions:" + numSessions + ",num-events:"
                + numEvents;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order must match the order CREATOR reads fields back.
        dest.writeString(applicationId);
        dest.writeString(applicationVersion);
        dest.writeString(apiKey);
        dest.writeString(visitorId);
        // timestamp must be non-null here, unlike sessions, which tolerates null.
        dest.writeLong(timestamp.getTime());
        dest.writeString(signature);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(device, flags);
        dest.writeParcelable(network, flags);

        // Write how many sessions we have
        dest.writeInt(sessions == null ? 0 : sessions.size());
        if (sessions != null) {
            for (Session session : (ArrayList<Session>) sessions) {
                dest.writeParcelable(session, flags);
            }
        }
    }
}
