/*
 * Robolectric tests of the analytics client: event buffering within sessions, the hand-off to
 * CollectorService, parcelling and signing of an Activity, and the request base class. The init
 * helper reuses the EventManager instance and empties its session lists and event count, so no
 * test sees another's events. The end-to-end test runs a stub collector as a separate Java
 * process, which writes what it receives into text files in a temp directory. The test then starts
 * the recorded service by hand.
 */
package com.dorbetra.lpeclientlibrary.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;

import com.dorbetra.lpeclientlibrary.android.device.VisitorIdStore;
import com.dorbetra.lpeclientlibrary.android.model.Activity;
import com.dorbetra.lpeclientlibrary.android.model.Session;
import com.dorbetra.lpeclientlibrary.android.request.BaseRequest;
import com.dorbetra.lpeclientlibrary.android.service.CollectorService;
import com.dorbetra.lpeclientlibrary.android.session.BufferFullException;
import com.dorbetra.lpeclientlibrary.android.session.NoActiveSessionException;
import com.dorbetra.lpeclientlibrary.android.xml.XmlUtils;
import com.quanenia.android.crystaldefenders_r.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
    private Application app;

    /** init with the settings from res/values/analytics.xml, the endpoint given. */
    private EventManager init(String endpoint) {
        EventManager em = EventManager.init(app, app.getString(R.string.analytics_app_id),
                app.getString(R.string.analytics_app_version), app.getString(R.string.analytics_api_key),
                app.getString(R.string.analytics_secret), endpoint);
        // The singleton outlives a test: start each one with an empty buffer.
        em.endSession();
        // The test shares EventManager's package, so it can reset these fields directly.
        em.sessions.clear();
        em.sentSessions.clear();
        em.eventCount = 0;
        return em;
    }

    /** Records n events, then checks that one more finds the buffer full. */
    private static void assertRoomFor(EventManager em, int n) {
        for (int i = 0; i < n; i++)
            em.recordEvent(EventManager.createEvent("Tap"));
        // From an empty buffer, assertRoomFor(em, 100) passes only if exactly 100 events fit and
        // the 101st throws.
        try {
            em.recordEvent(EventManager.createEvent("Tap"));
            fail("buffer full");
        } catch (BufferFullException expected) {
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void sessionIsPostedToTheCollectorAndVisitorIdKept() throws Exception {
        File dir = Files.createTempDirectory("collector").toFile();
        // The stub gets a port argument and the directory to write sessions.txt and events.txt
        // into.
        Process collector = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/collector/CollectorServer.java", "0", dir.getPath()).redirectErrorStream(true).start();
        try {
            String line = new BufferedReader(new InputStreamReader(collector.getInputStream())).readLine();
            EventManager em = init(line.substring(line.indexOf("http://")));
            em.startSession();
            em.recordEvent(EventManager.createEvent("StartGame"));
            em.endSession();
            em.sendActivity();

            // Robolectric records started services instead of running them, so the test builds
            // CollectorService from the recorded Intent and starts it itself.
            Intent intent = shadowOf(app).getNextStartedService();
            Robolectric.buildService(CollectorService.class, intent).create().startCommand(0, 1);
            // The service posts on its worker thread; the callback drops the sent session last.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                synchronized (em) {
                    if (em.sessions.isEmpty())
                        break;
                }
            }

            String visitorId = VisitorIdStore.getVisitorId(app);
            String sessions = Files.readString(new File(dir, "sessions.txt").toPath());
            // Each session line is expected to begin with game, then the visitor id kept on the
            // device.
            assertTrue(sessions, sessions.startsWith("game\t" + visitorId + "\t"));
            String events = Files.readString(new File(dir, "events.txt").toPath());
            // One event line: visitor id, a 36-character hex-and-dash id, the event name and a
            // timestamp ending in Z.
            assertTrue(events, events.matches(visitorId + "\t[-0-9a-f]{36}\tStartGame\t\\S+Z\n"));
            assertTrue(em.sessions.isEmpty());
            assertEquals(0, em.eventCount);
        } finally {
            collector.destroy();
        }
    }

    @Test
    public void activityParcelsWholeAndIsSignedAsComputedByHand() throws Exception {
        // Built with api key, app id and version in that order, as the signature check below
        // shows.
        Activity activity = new Activity(app, "key", "app", "1.0");
        Session session = new Session();
        session.setFirstSession(Boolean.TRUE);
        session.addEvent(EventManager.createEvent("StartGame"));
        session.end();
        activity.addSession(session);
        activity.setVisitorId("v1");
        activity.sign("secret");
        String xml = new String(XmlUtils.serialize(activity), "UTF-8");

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(activity, 0);
        parcel.setDataPosition(0);
        Activity back = parcel.readParcelable(Activity.class.getClassLoader());
        // A parcel round trip must give byte-for-byte the same XML, signature included.
        assertEquals(xml, new String(XmlUtils.serialize(back), "UTF-8"));

        Matcher m = Pattern.compile("timestamp=\"([^\"]+)\" visitorId=\"v1\" signature=\"(\\w+)\"").matcher(xml);
        assertTrue(xml, m.find());
        // The signature is rebuilt by hand: SHA-1 over app#key#timestamp#990709#secret#, encoded
        // as ISO-8859-1.
        byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest(("app#key#" + m.group(1) + "#990709#secret#").getBytes("ISO-8859-1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest)
            hex.append(String.format("%02x", b));
        assertEquals(hex.toString(), m.group(2));
    }

    @Test
    public void recordEventNeedsASessionAndRoomInTheBuffer() {
        EventManager em = init(app.getString(R.string.analytics_endpoint));
        try {
            // Recording before startSession must throw NoActiveSessionException.
            em.recordEvent(EventManager.createEvent("Tap"));
            fail("no session");
        } catch (NoActiveSessionException expected) {
        }
        em.startSession();
        assertRoomFor(em, 100);
    }

    @Test
    public void aSuccessfulSendFreesOnlyTheRoomOfTheEventsSent() {
        EventManager em = init(app.getString(R.string.analytics_endpoint));
        em.startSession();
        for (int i = 0; i < 60; i++)
            em.recordEvent(EventManager.createEvent("Tap"));
        em.endSession();
        // The ended 60-event session is handed to the service. The 30 events recorded next belong
        // to a new, still-open session.
        em.sendActivity();
        em.startSession();
        for (int i = 0; i < 30; i++)
            em.recordEvent(EventManager.createEvent("Tap"));
        // The Intent carries a ResultReceiver under callback. Result code 0 is the success case
        // here, and idle runs the handler on the main looper.
        ResultReceiver callback = shadowOf(app).getNextStartedService().getParcelableExtra("callback");
        callback.send(0, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The 30 events of the open session are still buffered: 70 more fill the buffer.
        assertRoomFor(em, 70);
    }

    @Test
    public void aPostWithNoBodyFails() {
        BaseRequest post = new BaseRequest(null, null, "http://127.0.0.1:1", null) {
            @Override
            protected HttpRequestBase createRequest(String url) {
                return new HttpPost(url);
            }

            @Override
            protected void appendQuery(StringBuilder url) {
            }
        };
        // execute must return null for a POST with no body.
        assertNull(post.execute());
    }
}
