package ch.dunes.vso.app.today;

import ch.dunes.model.IModelObject;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.URI;
import ch.dunes.util.xml.BasicXmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An implementation of breakpoint history containing the dunes breakpoints,
 * with their enabled or disabled state.
 *
 */
public class BreakpointsHistory extends URIHistoryExt {

    private static final Logger LOGGER = LoggerFactory.getLogger(BreakpointsHistory.class);

    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final String IS_ACTIVE_KEY = "isActive";
    private static final String LINE_NUMBER_KEY = "lineNumber";
    private static final String ELEMENT_NAME_KEY = "elementName";
    private static final String WORKFLOW_ID_KEY = "workflowId";

    /*
     * Instance of the breakpoints history for the current VSO user (can be
     * null).
     */
    private static BreakpointsHistory _common;

    /**
     * Create a new breakpoints history urilist for the given user, the list
     * cannot be shared between two different users.
     */
    public BreakpointsHistory(IVSOFactoryClient factory) {
        super(factory);
    }

    @Override
    protected String getHistoryFileName() {
        // One file per user, named after the user's common name, e.g. "admin" gives
        // "admin-breakpoints-list.xml", so two users never share a list.
        return factory.getVSOUser().getCommonName() + "-breakpoints-list.xml";
    }

    /**
     * Get the common breakpoints history (related to the connected user, for
     * the current server).
     */
    public static BreakpointsHistory getCommonBreakpointsHistory() {
        // Null until setupCommonBreakpointsHistory runs, and again once the connection is closed.
        return _common;
    }

    /**
     * Setup the common breakpoints history (after the connection of a VSO
     * Factory Client for the current user ...) When the connection is closed,
     * simply set this value null.
     */
    public static void setupCommonBreakpointsHistory(IVSOFactoryClient factory) {
        // Replaces any previous instance for the new connection. Nothing is loaded here.
        _common = new BreakpointsHistory(factory);
    }

    /**
     * Write the xml history to the given output stream.
     */
    @Override
    public synchronized void store(OutputStream out) throws IOException {
        BreakpointXmlWriter writer = new BreakpointXmlWriter();
        writer.writeToStream(out);
    }

    /**
     * Load the xml file from the given input stream, and create corresponding
     * uri in that list.
     */
    @Override
    public synchronized void load(InputStream in, IVSOFactoryClient factory) throws IOException, DunesServerException {
        BreakpointXmlReader reader = new BreakpointXmlReader();
        // The whole stream is parsed before the current list is cleared, so a parse failure leaves
        // the existing entries in place.
        reader.parseFromInputStream(in, DEFAULT_ENCODING);
        getObjects().clear();
        for (Breakpoint bp : reader.breakpoints) {
            // Check first if the workflow from the bp exist.
            Workflow workflow = factory.getWorkflowForId(bp.getWorkflowId());
            if (workflow == null) {
                // Do not add this breakpoint to the breakpoints history, as the
                // workflow does not exist !
            } else {
                // The server creates a new breakpoint each time. The stored entry carries no id,
                // so only its workflow, element and line are reused.
                Breakpoint addedBreakpoint = factory.addBreakpoint(bp.getWorkflowId(), bp.getElementName(), bp.getLineNumber());
                // If the breakpoint from the history was disabled, do not
                // forget to set it.
                if (!bp.isActive()) {
                    // The server only offers a disable call, so an inactive entry is added and
                    // then disabled. It is read back afterwards so the list holds the breakpoint
                    // in its disabled state.
                    factory.disableBreakpoint(addedBreakpoint.getId());
                    addedBreakpoint = factory.getBreakpoint(addedBreakpoint.getId());
                }
                addObject(addedBreakpoint);
            }
        }
        // Listeners are notified once after all entries are added, even when none survived.
        firelListLoaded();
    }

    /**
     * Create the uri corresponding to the specified breakpoint object.
     */
    private static URI toURI(Breakpoint bp) {
        StringBuffer buffer = new StringBuffer("dunes://");
        buffer.append("service.vendor.example/" + bp.getDunesObjectName());
        URIGenerator.appendAttribute(buffer, WORKFLOW_ID_KEY, bp.getWorkflowId());
        URIGenerator.appendAttribute(buffer, ELEMENT_NAME_KEY, bp.getElementName());
        URIGenerator.appendAttribute(buffer, LINE_NUMBER_KEY, Integer.toString(bp.getLineNumber()));
        URIGenerator.appendAttribute(buffer, IS_ACTIVE_KEY, Boolean.toString(bp.isActive()));
        // Stays null if the built string is rejected as a URI.
        URI result = null;
        try {
            result = new URI(buffer.toString());
        } catch (MalformedURIException e) {
            LOGGER.error(e.getMessage(), e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Create a new breakpoint from the input uri. Note that if the BP has been
     * disabled within a previous session, we can set it now.
     */
    private static Breakpoint fromURI(URI uri) {
        // A detached breakpoint with no id. It only carries the values passed to addBreakpoint in
        // load.
        Breakpoint bp = new Breakpoint(null);
        bp.setWorkflowId(uri.getQuery().get(WORKFLOW_ID_KEY));
        bp.setElementName(uri.getQuery().get(ELEMENT_NAME_KEY));
        bp.setLineNumber(Integer.valueOf(uri.getQuery().get(LINE_NUMBER_KEY)));
        // Boolean.valueOf gives false for anything but "true" (any case), including a missing
        // attribute, so such entries come back disabled.
        bp.setIsActive(Boolean.valueOf(uri.getQuery().get(IS_ACTIVE_KEY)));
        return bp;
    }

    /*
     * =========================================================================
     * ========== Xml Utils
     * =========================================================
     * ============
     * =========================================
     * ================================
     */

    private class BreakpointXmlWriter {

        protected void writeToStream(OutputStream out) throws IOException {
            appendString(out, "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n");
            appendString(out, "<uri-list>\n");
            for (IModelObject obj : getObjects()) {
                Breakpoint bp = (Breakpoint) obj;
                URI uri = toURI(bp);
                // CDATA lets characters such as '&' and '<' in the URI query be written without
                // escaping.
                appendString(out, "<uri><![CDATA[" + uri.toString() + "]]></uri>\n");
            }
            appendString(out, "</uri-list>\n");
            out.flush();
        }

        /**
         * I/O failures reach the caller of store. Any other exception is only reported on stderr,
         * and that fragment is left out of the output.
         */
        protected void appendString(OutputStream out, String content) throws IOException {
            try {
                byte[] val = content.getBytes(DEFAULT_ENCODING);
                out.write(val);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                System.err.println("Unable to write history !");
            }
        }
    }

    private class BreakpointXmlReader extends BasicXmlReader {

        private StringBuffer buffer;
        private final ArrayList<Breakpoint> breakpoints = new ArrayList<Breakpoint>();

        /**
         * The buffer exists only between <uri> and </uri>, so text elsewhere in the document is
         * ignored.
         */
        protected void processStartElement(String elm, Attributes att) throws SAXException {
            if ("uri".equals(elm)) {
                buffer = new StringBuffer();
            }
        }

        protected void processEndElement(String elm) throws SAXException {
            if ("uri".equals(elm)) {
                String value = buffer.toString();
                // Reset so that text between elements is not collected into the next entry.
                buffer = null;
                URI uri;
                try {
                    uri = new URI(value);
                    Breakpoint bp = fromURI(uri);
                    breakpoints.add(bp);
                } catch (MalformedURIException e) {
                    // A malformed entry is skipped while the remaining entries still load.
                    System.err.println("Element in history is corrupted, removing it : " + e.getMessage());
                }
            }
        }

        protected void postProcessDocument() throws SAXException {
        }

        protected void preProcessDocument() throws SAXException {
            // Cleared at document start so that a second parse with the same reader does not keep
            // earlier entries.
            breakpoints.clear();
        }

        /*
         * Actually put the characters into the buffer if it's been initiated.
         */
        public void characters(char[] chars, int start, int length) throws SAXException {
            // The parser may deliver one element's text in several chunks, so the chunks are
            // appended rather than assigned.
            if (buffer != null) {
                buffer.append(chars, start, length);
            }
        }
    }
}
