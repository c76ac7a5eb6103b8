/*
 * Turns a PROPFIND multistatus body into directory entries held behind integer handles. The caller
 * creates a parser handle, feeds the body with xmlParseBlock, and then
 * davCreateMultistatusFromStorage swaps the collected bytes for a list handle. Each davReaddir
 * call returns one name, fills size, modified, attributes and flags for it, and drops the handle
 * once the list runs out. All handles share one map and counter, and the public methods are
 * synchronized. The fields filled by davReaddir always describe the most recent call, so one
 * listing is read at a time.
 */
package com.android.tcplugins.FileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser of a WebDAV PROPFIND multistatus answer, driven by DavConnection.listDirectory through
 * integer handles: the body is fed in blocks, then read back one child entry at a time.
 */
public class DAVjniLib {

    private static final String DAV_NS = "DAV:";

    // fields of the entry last returned by davReaddir
    public long size;
    /**
     * Milliseconds since the epoch, or -1 when the date is absent or cannot be parsed.
     */
    public long modified;
    /**
     * 0x10 for a collection, 0 for anything else.
     */
    public int attributes;
    // bit 1: the name is already decoded as UTF-8
    public int flags;

    /**
     * Maps a handle to either a ByteArrayOutputStream, while a body is being collected, or an
     * Iterator of Entry, while a listing is being read. The instanceof checks tell the two apart.
     */
    private final Map<Integer, Object> handles = new HashMap<Integer, Object>();
    private int lastHandle = 0;

    private static final class Entry {
        byte[] name;
        long size;
        long modified;
        int attributes;
        int flags;
    }

    private synchronized int newHandle(Object value) {
        // Handles start at 1, so the 0 that davCreateMultistatusFromStorage returns on failure
        // never matches a real handle.
        handles.put(++lastHandle, value);
        return lastHandle;
    }

    public synchronized int createXmlParser() {
        return newHandle(new ByteArrayOutputStream());
    }

    // Collects a block of the body; the XML is checked when the multistatus is built from it.
    public synchronized int xmlParseBlock(int handle, byte[] buffer, int count) {
        Object storage = handles.get(handle);
        if (!(storage instanceof ByteArrayOutputStream)) {
            // Returns 1 for a handle that is unknown or already converted to a list, and 0 on
            // success.
            return 1;
        }
        ((ByteArrayOutputStream) storage).write(buffer, 0, count);
        return 0;
    }

    public synchronized void xmlAbortParsing(int handle) {
        handles.remove(handle);
    }

    /**
     * Builds the list of child entries from the collected body. The listed folder itself, whose
     * path has slashCount slashes (a trailing one not counted), is left out. Returns 0 when the
     * body is no multistatus.
     */
    public synchronized int davCreateMultistatusFromStorage(int handle, boolean utf8, boolean unused, int slashCount) {
        // The storage handle is removed in every case, so after this call it can be neither fed
        // nor parsed again.
        Object storage = handles.remove(handle);
        if (!(storage instanceof ByteArrayOutputStream)) {
            return 0;
        }
        List<Entry> entries = new ArrayList<Entry>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for the DAV: lookups below; elements with a D: prefix
            // and elements in a default namespace are matched alike.
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(((ByteArrayOutputStream) storage).toByteArray()));
            Element root = doc.getDocumentElement();
            // A well-formed body with any other root element returns 0, just as a parse error
            // does.
            if (!DAV_NS.equals(root.getNamespaceURI()) || !"multistatus".equals(root.getLocalName())) {
                return 0;
            }
            // getElementsByTagNameNS searches all descendants, so response elements at any depth
            // are taken.
            NodeList responses = root.getElementsByTagNameNS(DAV_NS, "response");
            for (int i = 0; i < responses.getLength(); i++) {
                Entry entry = readResponse((Element) responses.item(i), utf8, slashCount);
                if (entry != null) {
                    entries.add(entry);
                }
            }
        } catch (Exception e) {
            return 0;
        }
        // An empty listing still gets a handle; its first davReaddir returns null.
        return newHandle(entries.iterator());
    }

    public synchronized byte[] davReaddir(int handle) {
        Object list = handles.get(handle);
        // The end of a list and an unknown handle both return null and free the handle.
        if (!(list instanceof Iterator) || !((Iterator) list).hasNext()) {
            handles.remove(handle);
            return null;
        }
        Entry entry = (Entry) ((Iterator) list).next();
        size = entry.size;
        modified = entry.modified;
        attributes = entry.attributes;
        flags = entry.flags;
        return entry.name;
    }

    private static String childText(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS(DAV_NS, localName);
        // Takes the trimmed text of the first matching descendant, or null when there is none.
        return (nodes.getLength() > 0) ? nodes.item(0).getTextContent().trim() : null;
    }

    private static Entry readResponse(Element response, boolean utf8, int slashCount) {
        String href = childText(response, "href");
        if (href == null) {
            return null;
        }
        // a full URL: keep its path only
        int scheme = href.indexOf("://");
        if (scheme >= 0) {
            int pathStart = href.indexOf('/', scheme + 3);
            href = (pathStart >= 0) ? href.substring(pathStart) : "/";
        }
        while (href.endsWith("/")) {
            href = href.substring(0, href.length() - 1);
        }
        // An href with no more slashes than the listed folder's own path is that folder and is
        // dropped. Trailing slashes were removed first, so dir/ and dir count alike.
        if (DavConnection.countSlashes(href) <= slashCount) {
            return null;
        }

        Entry entry = new Entry();
        // Only the last path segment is kept, still percent-encoded.
        byte[] raw = href.substring(href.lastIndexOf('/') + 1).getBytes(Charset.forName("UTF-8"));
        entry.name = raw;
        if (utf8) {
            // With utf8, the decoded bytes replace the raw ones only when they form valid UTF-8,
            // and flags bit 1 then tells the caller so. Otherwise the encoded bytes are returned
            // with flags 0.
            byte[] decoded = DavConnection.decodePercent(raw);
            try {
                Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(decoded));
                entry.name = decoded;
                entry.flags = 1;
            } catch (CharacterCodingException e) {
                // not UTF-8: the caller decodes it in the 8-bit charset
            }
        }

        NodeList types = response.getElementsByTagNameNS(DAV_NS, "resourcetype");
        // A folder needs a DAV:collection inside the first DAV:resourcetype; an empty or missing
        // resourcetype counts as a file.
        boolean collection = types.getLength() > 0
                && ((Element) types.item(0)).getElementsByTagNameNS(DAV_NS, "collection").getLength() > 0;
        entry.attributes = collection ? 0x10 : 0;

        String length = childText(response, "getcontentlength");
        try {
            // A missing, empty or non-numeric length gives 0.
            entry.size = (length != null && length.length() > 0) ? Long.parseLong(length) : 0;
        } catch (NumberFormatException e) {
            entry.size = 0;
        }

        String lastModified = childText(response, "getlastmodified");
        entry.modified = -1;
        if (lastModified != null) {
            try {
                // The HTTP date form uses English day and month names, and Locale.US keeps parsing
                // independent of the device language. Any parse failure leaves -1.
                entry.modified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(lastModified).getTime();
            } catch (Exception e) {
            }
        }
        return entry;
    }
}
