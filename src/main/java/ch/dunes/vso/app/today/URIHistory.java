/*
 * Keeps an ordered, size-limited list of model objects, oldest first, and saves it as an XML list
 * of object URIs. load parses the URIs and groups them by object type, so each type needs one id
 * query against the factory client. It then rebuilds the list in the stored order, dropping URIs
 * whose objects are not found. addObject moves an object to the end and trims from the front past
 * historySize, and insertions and removals notify the registered listeners with the affected
 * index. store writes the current list out through the inner writer.
 */
package ch.dunes.vso.app.today;

import ch.dunes.model.IModelObject;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionIn;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.URI;
import ch.dunes.util.xml.BasicXmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Vector items are of type {@link IModelObject}.
 */
public class URIHistory {
    private final static Logger LOGGER = LoggerFactory.getLogger(URIHistory.class);
    /**
     * The same list getObjects returns; index 0 is the oldest entry and the last index the newest.
     */
    private final Vector<IModelObject> objects = new Vector<IModelObject>();

    /**
     * Starts at 0, so until setHistorySize is called, addObject trims every entry right after
     * adding it; load applies no limit.
     */
    private int historySize;
    /**
     * The fire methods notify these listeners in reverse order of registration.
     */
    private final Vector<URIHistoryListener> listeners = new Vector<URIHistoryListener>();

    public List<IModelObject> getObjects() {
        return objects;
    }

    /**
     * Loads objects from URI list stored in given input stream.
     */
    public synchronized void load(InputStream in, IVSOFactoryClient factory) throws IOException, DunesServerException {
        XmlReader reader = new XmlReader();
        // Parsing fills reader.uris; the list is cleared only after parsing returns, so a parse
        // failure that throws leaves it untouched.
        reader.parseFromInputStream(in, "UTF-8");

        // Clearing fires no objectRemoved events; listeners only get listLoaded at the end.
        objects.clear();

        final Map<String, List<URI>> objectsUris = groupIds(reader.uris);
        final Map<String, IModelObject> loadedObjects = new HashMap<>();

        for (List<URI> uriGroup : objectsUris.values()) {
            List<String> ids = new ArrayList<>();
            for (URI uri : uriGroup) {
                ids.add(uri.getId());
            }
            try {
                // One query per object type looks up all of its ids at once, after the stored type
                // name is converted to the factory's name. A failure for one type is logged and
                // the other types still load.
                DunesQueryResult result = factory.findForQuery(URIGenerator.uriObjectNameToDunesName(uriGroup.get(0).getDunesObjectName()),
                        new DunesQuery(new QueryExpressionIn("id", ids)));
                if (result.getTotalCount() == 0) {
                    continue;
                }
                for (Object obj : result.getElements()) {
                    // Keyed by id for the ordering pass below.
                    loadedObjects.put(((IModelObject)obj).getId(), (IModelObject)obj);
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }

        // Walks the parsed URIs again so the list keeps the stored order rather than query order;
        // a URI whose object was not returned is dropped, and a repeated URI is added once per
        // occurrence.
        for (URI uri : reader.uris) {
            IModelObject obj = loadedObjects.get(uri.getId());
            if (obj != null) {
                objects.add(obj);
            }
        }

        firelListLoaded();
    }

    /**
     * Creates a map with the objects names as key (e.g. Policy, PolicyInstance...) and a list of {@link URI}
     * as value.
     * It's usefull to perform a query for each object name instead of performing a query for each uri.
     */
    private Map<String, List<URI>> groupIds(Vector<URI> uris) {
        final Map<String, List<URI>> groupsMap = new HashMap<>();
        for (URI uri : uris) {
            List<URI> urisGroup = groupsMap.get(uri.getDunesObjectName());
            if (urisGroup == null) {
                urisGroup = new ArrayList<>();
                groupsMap.put(uri.getDunesObjectName(), urisGroup);
            }
            urisGroup.add(uri);
        }
        return groupsMap;
    }

    /**
     * Stores contained objects list in given output stream, in xml format.
     */
    public synchronized void store(OutputStream out) throws IOException {
        XmlWriter writer = new XmlWriter();
        writer.writeToStream(out);
    }

    /**
     * Adds an object to this history.
     */
    public synchronized void addObject(IModelObject object) {
        // Removing by id first makes a re-added object move to the end instead of appearing twice;
        // listeners see its removal at the old index, then its insertion at the last index.
        removeObject(object);

        objects.add(object);
        fireObjectInserted(objects.size()-1, object);

        // Trim elements if size if bigger than history size
        while (objects.size() > historySize) {
            IModelObject o = objects.remove(0);
            fireObjectRemoved(0, o);
        }
    }

    /**
     * Removes object with given id form this history.
     */
    public synchronized void removeObject(String objectId) {
        // Removes through the iterator so deleting during the walk does not throw
        // ConcurrentModificationException; every entry with a matching id is removed.
        Iterator<IModelObject> it = objects.iterator();
        int i = 0;
        while (it.hasNext()) {
            IModelObject obj = it.next();
            if (obj.getId().equals(objectId)) {
                it.remove();
                fireObjectRemoved(i, obj);
            }
            i++;
        }
    }

    /**
     * Removes given object from this history.
     */
    public synchronized void removeObject(IModelObject object) {
        // Matches by id, not by identity, so a different instance with the same id is removed too.
        removeObject(object.getId());
    }

    /**
     * Max number of items to keep in history.
     */
    public int getHistorySize() {
        return historySize;
    }

    /**
     * Max number of items to keep in history.
     */
    public void setHistorySize(int historySize) {
        this.historySize = historySize;
    }

    public void addURIHistoryListener(URIHistoryListener l) {
        listeners.add(l);
    }

    public void removeURIHistoryListener(URIHistoryListener l) {
        listeners.remove(l);
    }

    protected void fireObjectInserted(int index, IModelObject o) {
        // Walks indexes downward, so the listener registered last is called first.
        for (int i=listeners.size()-1; i>=0; i--) {
            URIHistoryListener l = listeners.get(i);
            l.objectInserted(URIHistory.this, index, o);
        }
    }

    protected void fireObjectRemoved(int index, IModelObject o) {
        for (int i=listeners.size()-1; i>=0; i--) {
            URIHistoryListener l = listeners.get(i);
            l.objectRemoved(URIHistory.this, index, o);
        }
    }

    protected void firelListLoaded() {
        for (int i=listeners.size()-1; i>=0; i--) {
            URIHistoryListener l = listeners.get(i);
            l.listLoaded(URIHistory.this);
        }
    }

    /**
     * XML reader to load objects from store.
     */
    private class XmlReader extends BasicXmlReader {
        /**
         * Non-null only inside a uri element, so text outside one is ignored.
         */
        private StringBuffer buffer;
        private final Vector<URI> uris = new Vector<URI>();

        protected void processStartElement(String elm, Attributes att) throws SAXException {
            if ("uri".equals(elm)) {
                buffer = new StringBuffer();
            }
        }

        protected void processEndElement(String elm) throws SAXException {
            if ("uri".equals(elm)) {
                // A malformed value is reported on standard error and skipped, so one bad entry
                // does not abort the load.
                String value = buffer.toString();
                buffer = null;
                try {
                    URI uri = new URI(value);
                    uris.add(uri);
                } catch (MalformedURIException e) {
                    System.err.println("Element in history is corrupted, removing it : " + e.getMessage());
                }
            }
        }

        protected void postProcessDocument() throws SAXException {}
        protected void preProcessDocument() throws SAXException {
            // Clears earlier results so each parse yields only the URIs of the current document.
            uris.clear();
        }

        public void characters(char[] chars, int start, int length) throws SAXException {
            if (buffer != null) {
                buffer.append(chars, start, length);
            }
        }
    }

    /**
     * XML writer to save contained objects in store.
     */
    private class XmlWriter {
        protected void writeToStream(OutputStream out) throws IOException {
            appendString(out, "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n");
            appendString(out, "<uri-list>\n");

            for (IModelObject obj : objects) {
                URI uri = URIGenerator.toUri(obj);
                // Each URI is wrapped in CDATA so characters such as & or < need no escaping; the
                // reader gathers the text back through characters.
                appendString(out, "<uri><![CDATA[" + uri.toString() + "]]></uri>\n");
            }

            appendString(out, "</uri-list>\n");
            out.flush();
        }

        /**
         * IOException is passed on to the caller; any other exception is only reported on standard
         * error, and that content is not written.
         */
        protected void appendString(OutputStream out, String content) throws IOException {
            try {
                byte[] val = content.getBytes("UTF-8");
                out.write(val);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                System.err.println("Unable to write history !");
            }
        }
    }
}
