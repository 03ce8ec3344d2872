/*
 * Collector replacement: a small stand-in for the analytics collector server, which cannot be had.
 * JDK only. It listens on 127.0.0.1:PORT (0 picks a free port) and accepts
 * POST /api/activities?appId=..&format=xml with one activity as XML. Each session not held yet is
 * appended to DIR/sessions.txt and its events to DIR/events.txt (tab-separated lines); a session
 * already held is skipped. It answers 200 "OK <visitorId>": the posted visitorId, or a new one.
 *
 *     java stubs/collector/CollectorServer.java PORT DIR
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CollectorServer {
    private final Path sessions, events;

    CollectorServer(Path dir) throws IOException {
        Files.createDirectories(dir);
        sessions = dir.resolve("sessions.txt");
        events = dir.resolve("events.txt");
    }

    public static void main(String[] args) throws Exception {
        CollectorServer collector = new CollectorServer(new File(args[1]).toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", collector::handle);
        server.start();
        System.out.println("Collector replacement listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        // The raw form: a path given as "//api/..." would otherwise read as a host name.
        String path = ex.getRequestURI().toString().replaceAll("\\?.*", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 200;
        String answer;
        if (!ex.getRequestMethod().equals("POST") || !path.replaceAll("/+", "/").endsWith("/api/activities")) {
            status = 404;
            answer = "not found";
        } else {
            try {
                answer = "OK " + store(body);
            } catch (Exception e) {
                status = 400;
                answer = "bad activity: " + e;
            }
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " " + answer);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Stores the activity's sessions and events that are not held yet; returns the visitor id. */
    private String store(byte[] body) throws Exception {
        Element activity = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getDocumentElement();
        if (!activity.getTagName().equals("activity"))
            throw new IllegalArgumentException("no activity element");
        String visitorId = activity.getAttribute("visitorId");
        if (visitorId.isEmpty())
            visitorId = UUID.randomUUID().toString();
        String held = Files.exists(sessions) ? Files.readString(sessions) : "";
        NodeList list = activity.getElementsByTagName("session");
        for (int i = 0; i < list.getLength(); i++) {
            Element s = (Element) list.item(i);
            String id = s.getAttribute("sessionId");
            if (held.contains("\t" + id + "\t"))
                continue;
            append(sessions, activity.getAttribute("applicationId"), visitorId, id,
                    s.getAttribute("sessionStartTime"), s.getAttribute("sessionEndTime"), s.getAttribute("firstSession"));
            NodeList evs = s.getElementsByTagName("event");
            for (int j = 0; j < evs.getLength(); j++) {
                Element e = (Element) evs.item(j);
                append(events, visitorId, id, e.getAttribute("type"), e.getAttribute("timestamp"));
            }
        }
        return visitorId;
    }

    private static void append(Path file, String... fields) throws IOException {
        Files.writeString(file, String.join("\t", fields) + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
