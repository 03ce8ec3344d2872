package com.dorbetra.lpeclientlibrary.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.dorbetra.lpeclientlibrary.android.device.DeviceUtils;
import com.dorbetra.lpeclientlibrary.android.device.VisitorIdStore;
import com.dorbetra.lpeclientlibrary.android.model.Activity;
import com.dorbetra.lpeclientlibrary.android.model.Event;
import com.dorbetra.lpeclientlibrary.android.model.Session;
import com.dorbetra.lpeclientlibrary.android.model.User;
import com.dorbetra.lpeclientlibrary.android.service.CollectorService;
import com.dorbetra.lpeclientlibrary.android.session.BufferFullException;
import com.dorbetra.lpeclientlibrary.android.session.NoActiveSessionException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Manages events, sessions, the activity and its transmission to the
 * collector. Singleton that needs to be initialized with an application
 * context.
 *
 * <p>
 * Explicit initialization must be performed before the first use of the
 * singleton by calling <tt>EventManager.init</tt> with a context and the settings.
 * </p>
 */
public class EventManager {
    
    private static final String className = EventManager.class.getName();

    /**
     * Bootstraps the singleton.
     */
    private static final EventManager instance = new EventManager();

    private String apiKey, appId, appVersion, sharedSecret;
    private User user;
    private URI endPointUri;

    /**
     * When false, endSession drops sessions that ended with no events.
     */
    private boolean keepEmptySessions = true;

    /**
     * Default cap of 100 events across all buffered sessions. Past it, recordEvent throws
     * BufferFullException.
     */
    private long eventLimit = 100;

    private Session currentSession;
    /**
     * Counts the events held in unsent sessions. The success callback recounts it once the sent
     * sessions are dropped.
     */
    long eventCount = 0;
    /**
     * Sessions stay in sessions until a send succeeds. sentSessions holds those handed to the
     * service and still awaiting a result.
     */
    ArrayList sessions = new ArrayList();
    ArrayList sentSessions = new ArrayList(); 

    private Handler handler;
    Context context;
    private EventSink listener = null;

    /**
     * The singleton is private. But got to have a constructor anyway.
     */
    private EventManager() {
    }

    /**
     * Returns the initialized singleton, reloading any saved sessions.
     */
    public static EventManager getInstance() {
        // The context is only set by init, so every getInstance call before init throws here.
        if (instance.context == null)
            throw new IllegalStateException(
                    "Event manager has not been initialized.");
        // Assumes that a fresh copy from the creator overrides any old ones.
        ArrayList sessions = loadSessions(instance.context);
        // A missing or unreadable file gives an empty list and keeps the sessions in memory.
        // loadSessions deletes the file, so a later call normally finds nothing.
        if (sessions.size() > 0)
            instance.sessions = sessions;
        return instance;
    }

    public static EventManager init(Context context, String appId,
            String appVersion, String apiKey, String sharedSecret,
            String endpointUrl) {
        if (appId == null || TextUtils.isEmpty(appId))
            throw new IllegalArgumentException(
                    "Application ID cannot be null or empty.");
        if (appVersion == null || TextUtils.isEmpty(appVersion))
            throw new IllegalArgumentException(
                    "Application version cannot be null or empty.");
        if (apiKey == null || TextUtils.isEmpty(apiKey))
            throw new IllegalArgumentException(
                    "API key cannot be null or empty.");
        if (sharedSecret == null || TextUtils.isEmpty(sharedSecret))
            throw new IllegalArgumentException(
                    "Shared secret cannot be null or empty.");
        if (endpointUrl == null || TextUtils.isEmpty(endpointUrl))
            throw new IllegalArgumentException(
                    "End point URL can't be null or empty.");

        // Only the syntax is checked, so a relative URI also passes.
        try {
            instance.endPointUri = new URI(endpointUrl);
        } catch (URISyntaxException err) {
            throw new IllegalArgumentException("End point URL '" + endpointUrl
                    + "' is not a valid URL.", err);
        }

        instance.context = DeviceUtils.getApplicationContext(context);
        // Used as a call-back ticket from the service thread.
        instance.handler = new Handler();
        instance.apiKey = apiKey;
        instance.appId = appId;
        instance.appVersion = appVersion;
        instance.sharedSecret = sharedSecret;

        // loadSessions deletes the saved file, so from here on these sessions exist only in
        // memory.
        ArrayList sessions = loadSessions(context);
        // Don't miss sessions left open ...
        for (Iterator it = sessions.iterator(); it.hasNext();) {
            Session s = (Session) it.next();
            // If several sessions are still open, the last one in list order becomes current.
            if (s.getEndTime() == null)
                instance.currentSession = s;
        }
        instance.sessions = sessions;
        return instance;
    }

    public static Event createEvent(String eventType) {
        return new Event(eventType);
    }

    /**
     * Reads the saved sessions and deletes the file they were saved in.
     */
    private static ArrayList loadSessions(Context context) {
        Parcel p = Parcel.obtain();
        ArrayList sessions;
        try {
            // The stream is closed by readAll.
            FileInputStream fis = context.openFileInput("lpesessions");
            byte[] bytes = readAll(fis);
            // The file holds one marshalled Activity. The position must be reset to 0 before
            // reading it back.
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(0);

            Activity activity = p.readParcelable(Activity.class.getClassLoader());
            sessions = activity.getSessions();
        } catch (FileNotFoundException err) {
            // Not a failure, but no data.
            sessions = new ArrayList(0);
        } catch (Exception err) {
            // Any other failure, such as a corrupt or empty file, yields no sessions, and the
            // finally block still deletes the file.
            sessions = new ArrayList(0);
        } finally {
            p.recycle();
            // Release the cached file in case we crash here.
            try {
                context.deleteFile("lpesessions");
            } catch (Exception err) {

            }
        }
        return sessions;
    }

    /**
     * Reads the whole stream into a byte array and closes it.
     */
    private static byte[] readAll(FileInputStream fis) {
        // Reads in 512 KiB chunks; larger files are appended chunk by chunk.
        byte[] buffer = new byte[512 * 1024];
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = fis.read(buffer);
            // read returns -1 at end of stream; the loop also stops on 0.
            while (len > 0) {
                baos.write(buffer, 0, len);
                len = fis.read(buffer);
            }
            buffer = baos.toByteArray();
        } catch (Exception err) {
            // XXX Not triggered by file not found.
            return new byte[0];
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException err) {
            }
        }
        return buffer;
    }


    /**
     * Records an event on the current session. If no session is open, an
     * exception is thrown.
     * 
     */
    public final synchronized void recordEvent(Event event) {
        // Events without a type are dropped without being counted.
        if (event == null || event.getEventType() == null)
            return;
        if (this.currentSession == null)
            throw new NoActiveSessionException(event);
        // The count spans every unsent session, not just the current one.
        if (this.eventCount >= this.eventLimit) {
            throw new BufferFullException(event, this.eventLimit);
        }

        this.currentSession.addEvent(event);
        this.eventCount++;
    }

    public final synchronized Session startSession() {
        if (this.currentSession != null) {
            // Ending any open session first keeps at most one session current.
            endSession();
        }
        Session session = new Session();
        // A session is first only when nothing is buffered and no visitor ID has been issued yet.
        session.setFirstSession(sessions.isEmpty()
                && VisitorIdStore.getVisitorId(context) == null);
        this.sessions.add(session);
        this.currentSession = session;
        return session;
    }

    public final synchronized void endSession() {
        if (this.currentSession != null) {
            this.currentSession.end();
            // The ended session stays in sessions until it is sent, unless it is empty and empty
            // sessions are not kept.
            if (this.currentSession.getEventCount() == 0
                    && !this.keepEmptySessions)
                sessions.remove(this.currentSession);
            this.currentSession = null;
        }
    }

    /**
     * Gathers ended sessions that are not being sent yet and hands them to
     * the collector service for transmission, if a network is available.
     */
    public final void sendActivity() {
        final ConnectivityManager connMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connMan.getActiveNetworkInfo();
        // With no active network nothing is marked, so the sessions stay buffered for a later
        // call.
        if (info == null)
            return;

        final Activity activity;
        // Selecting and marking sessions under one lock stops concurrent calls from sending the
        // same session twice.
        synchronized (this) {
            activity = new Activity(context, apiKey, appId, appVersion);
            for (Iterator it = sessions.iterator(); it.hasNext();) {
                Session s = (Session) it.next();
                // Open sessions are held back until they have ended.
                if (s.hasEnded())
                    // Copy only those that have not been included yet.
                    if (!sentSessions.contains(s))
                        activity.addSession(s);
            }
            activity.setUser(user);

            String visitorId = VisitorIdStore.getVisitorId(context);
            // If it has been issued already, subsequent requests must include
            // it.
            if (visitorId != null)
                activity.setVisitorId(visitorId);

            // Signed after sessions, user and visitor ID are all set.
            activity.sign(this.sharedSecret);
            // Mark the submitted sessions so that they are not sent twice.
            for (Iterator it = activity.getSessions().iterator(); it.hasNext();) {
                Session s = (Session) it.next();
                sentSessions.add(s);
            }
        }
        // If no new ended session was found, the service is not started.
        if (!activity.getSessions().isEmpty()) {
            // Clears the buffers on success, releases the sessions on failure.
            ResultReceiver callback = new ResultReceiver(handler) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    final String visitorId;
                    if (resultData != null)
                        visitorId = resultData.getString("visitorId");
                    else
                        visitorId = null;
                    // Code 0 means success. Any other code releases the sessions for a retry.
                    if (resultCode == 0) {
                        if (visitorId != null) {
                            SharedPreferences prefs = context
                                    .getSharedPreferences(
                                            "com.dorbetra.lpeclientlibrary.android.preferences",
                                            Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEd = prefs.edit();
                            prefsEd.putString("visitorId",
                                    visitorId);
                            // commit writes synchronously on the handler's thread.
                            prefsEd.commit();
                        }
                        // Only clear the sessions that have really been sent.
                        synchronized (EventManager.this) {
                            for (Iterator it = activity.getSessions().iterator(); it
                                    .hasNext();) {
                                Session s = (Session) it.next();
                                sessions.remove(s);
                                sentSessions.remove(s);
                            }
                            // This reopens recordEvent after the buffer filled up, counting the
                            // events still buffered.
                            eventCount = 0;
                            for (Iterator it = sessions.iterator(); it.hasNext();)
                                eventCount += ((Session) it.next()).getEventCount();
                        }
                    } else {
                        // Release the sessions so that they are sent again.
                        synchronized (EventManager.this) {
                            for (Iterator it = activity.getSessions()
                                    .iterator(); it.hasNext();) {
                                Session s = (Session) it.next();
                                sentSessions.remove(s);
                            }
                        }
                    }
                }
            };
            // The activity and callback travel as intent extras, so both cross to the service as
            // Parcelables.
            final Intent lpeCollector = new Intent(context, CollectorService.class);
            lpeCollector.putExtra("data", activity);
            lpeCollector
                    .putExtra("action", 1);
            lpeCollector.putExtra("endPointUrl",
                    endPointUri.toString());
            // The service reports back through this receiver, and the result runs on the handler
            // thread from init.
            lpeCollector.putExtra("callback", callback);
            context.startService(lpeCollector);
        }
    }
}
