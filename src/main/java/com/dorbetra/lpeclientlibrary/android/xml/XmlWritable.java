package com.dorbetra.lpeclientlibrary.android.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Interface for all classes that are serializable using XmlSerializer.
 * 
 */
public interface XmlWritable {
    
    /**
     * Writes this instance to a given XML document thanks to a XmlSerializer.
     * 
     * @param writer
     *            The serializer the document is written to
     * @throws IOException
     */
    public void writeXml(XmlSerializer writer) throws IOException;
    
}
