/*
 * Static XML helpers: a lowercase hex SHA-1 of a string, an ISO-8601 UTC timestamp formatter, and
 * serialization of any XmlWritable into UTF-8 bytes. serialize creates its pull-parser factory on
 * the first call and then reuses it. The shared formatter and the factory are static and not
 * guarded, so callers on several threads share them.
 */
package com.dorbetra.lpeclientlibrary.android.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Utility class to serialize java object to XML.
 * 
 */
public final class XmlUtils {
    private static final String TAG = XmlUtils.class.getName();
    
    /**
     * Formats with a literal 'Z' after UTC time. The static block sets the zone so the suffix
     * matches.
     */
    private static SimpleDateFormat UTC_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
    static {
        UTC_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    /** Lazily created pull parser factory used to create serializers. */
    private static XmlPullParserFactory parserFactory = null;
    
    private XmlUtils() {
        
    }
    
    public static String sha1(final String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 gives one byte per char, so text.length() equals the byte count. Chars
        // outside that charset are encoded as '?'.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        final byte[] sha1 = md.digest();
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sha1.length; ++i) {
            // Example byte 0xAF: the high nibble 10 gives 'a' via 10 - 10 + 97, then the low
            // nibble 15 gives 'f'. Each byte yields two chars, 40 for the whole digest.
            int value = ((sha1[i] >>> 4) & 0x0F);
            int count = 0;
            
            do {
                // 48 is '0' and 97 is 'a', so nibbles 0 to 9 become digits and 10 to 15 become
                // lowercase letters.
                if ((value >= 0) && (value <= 9)) {
                    sb.append((char) (value + 48));
                } else {
                    sb.append((char) (value - 10 + 97));
                }
                value = (sha1[i] & 0x0F);
                count += 1;
            } while (count <= 1);
        }
        return sb.toString();
    }
    
    /**
     * A null date yields null rather than throwing.
     */
    public static String formatDate(final Date date) {
        String result = null;
        if (date != null) {
            result = UTC_DATE_FORMAT.format(date);
        }
        return result;
    }
    
    public static byte[] serialize(final XmlWritable object) throws IOException, XmlPullParserException {
        ByteArrayOutputStream postBytes = new ByteArrayOutputStream();
        
        // The unsynchronized lazy check means the first concurrent calls may each create a
        // factory.
        if (parserFactory == null) {
            parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
        }
        XmlSerializer writer = parserFactory.newSerializer();
        writer.setOutput(postBytes, "UTF-8");
        // Declares standalone="yes" in the XML prolog. The object then writes its own elements
        // between start and end.
        writer.startDocument("UTF-8", Boolean.TRUE);
        object.writeXml(writer);
        writer.endDocument();
        writer.flush();
        return postBytes.toByteArray();
    }
}
