/*
 * Reads access-right definitions from an XML stream of set-accessrights elements that are direct
 * children of a setup element. It can insert them on the server, delete the matching existing
 * entries, or only build AccessRights objects without connecting. The create and delete entry
 * points open the shared test connection into a static field, run the operation and then
 * disconnect. All three paths share the parsing step, which turns each element into a
 * TestAccessRightsSetup holding its raw attribute strings.
 */
package com.vmware.vmo.test;

import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.client.IVSOFactoryClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple utility class to create and delete access rights defined in an xml file.
 */
public class AccessRightsHelper {

    private static final Logger           log=              LoggerFactory.getLogger(AccessRightsHelper.class);
    private static final String           XML_TAG_ROOT  = "setup";
    private static final String           XML_TAG_SET_ACCESSRIGHTS      = "set-accessrights";
    private static final String           XML_ATTR_DUNES_OBJECT_ID      = "dunesObjectId";
    private static final String           XML_ATTR_RIGHTS               = "rights";
    private static final String           XML_ATTR_LDAP_NAMESPACE       = "ldapNamespace";
    private static final String           XML_ATTR_OVERWRITE            = "overwrite";

    /**
     * Used by executeCreate and executeDelete, so those two must only run after setup has assigned
     * it.
     */
    private static IVSOFactoryClient factory;

    private AccessRightsHelper() {
        // do nothing
    }

    /**
     * The parser reads the stream through once, so the same stream cannot also be passed to
     * deleteAccessRights or extractAccessRights afterwards.
     */
    public static void createAccessRights(InputStream inStream) throws Exception {
        setup();
        executeCreate(inStream);
        tearDown();
    }

    public static void deleteAccessRights(final InputStream inStream) throws Exception {
        setup();
        executeDelete(inStream);
        tearDown();
    }

    /**
     * Needs no connection because it stores the namespace text directly, whereas executeCreate
     * resolves that text to an LDAP element on the server.
     */
    public static List<AccessRights> extractAccessRights(final InputStream inStream) throws Exception {
        final List<AccessRights> result = new ArrayList<>();
        final List<TestAccessRightsSetup> accessRightsCollection = getDefinedAccessRights(inStream);
        for (final TestAccessRightsSetup accessRight : accessRightsCollection) {
            final AccessRights ar = new AccessRights(null);

            ar.setOwnerId(accessRight.dunesObjectId);
            ar.setLdapNamespace(accessRight.ldapNamespace);
            ar.setRights(accessRight.rights);
            result.add(ar);
        }
        return result;
    }

    private static void setup() throws Exception {
        factory = ConnectionHelper.getTestFactory();
    }

    /**
     * Unlike WorkflowExecutor.tearDown, this keeps the reference after disconnecting; the next
     * setup call replaces it.
     */
    private static void tearDown() {
        if (factory != null) {
            try {
                factory.disconnect();
            } catch (final Exception ex) {
                // do nothing
            }

        }
    }

    private static void executeCreate(InputStream inStream) throws Exception {
        log.info("Load the access rights");

        List<TestAccessRightsSetup> accessRightsCollection = getDefinedAccessRights(inStream);
        for (TestAccessRightsSetup accessRight : accessRightsCollection) {

            AccessRights ar = new AccessRights(null);
            ar.setOwnerId(accessRight.dunesObjectId);
            // The namespace is resolved through the server, so each create needs a live connection
            // and a namespace the server knows.
            ar.setLdapElement(factory.getLdapElement(accessRight.ldapNamespace));
            ar.setRights(accessRight.rights);
            factory.insertAccessRights(ar);
        }
    }

    private static void executeDelete(InputStream inputStream) throws Exception {
        List<TestAccessRightsSetup> accessRightsCollection = getDefinedAccessRights(inputStream);
        for (TestAccessRightsSetup accessRight : accessRightsCollection) {
            // Removes every existing right on the object whose namespace equals the element's, so
            // duplicates are all deleted while rights for other namespaces stay.
            Collection<AccessRights> currAccessRights = factory.getAccessRights(accessRight.dunesObjectId);
            for (AccessRights currAccessRight : currAccessRights) {
                if (currAccessRight.getLdapNamespace().equals(accessRight.ldapNamespace)) {
                    factory.deleteAccessRights(currAccessRight);
                }
            }
        }
    }

    /**
     * A missing attribute yields an empty string under XPath string-value rules, and matching
     * elements are returned in document order.
     */
    private static List<TestAccessRightsSetup> getDefinedAccessRights(InputStream inStream) throws Exception {
        List<TestAccessRightsSetup> accessRightsCollection = new ArrayList<>();

        final InputStream xmlStream = inStream;
        final SAXReader reader = new SAXReader();
        // Do not resolve external entities
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // Turning off external general and parameter entities stops the parser from loading files
        // or URLs that the document refers to.
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        final Document doc = reader.read(xmlStream);
        final List<Node> accessRightsList = doc.selectNodes(String.format("//%s/%s", XML_TAG_ROOT, XML_TAG_SET_ACCESSRIGHTS));

        for (final Node node : accessRightsList) {
            final TestAccessRightsSetup accessRights = new TestAccessRightsSetup();
            accessRights.dunesObjectId = node.valueOf("@" + XML_ATTR_DUNES_OBJECT_ID);
            accessRights.rights = node.valueOf("@" + XML_ATTR_RIGHTS);
            accessRights.ldapNamespace = node.valueOf("@" + XML_ATTR_LDAP_NAMESPACE);
            accessRights.overwrite = node.valueOf("@" + XML_ATTR_OVERWRITE);
            accessRightsCollection.add(accessRights);
        }
        return accessRightsCollection;
    }

    /**
     * Holds the four attribute values exactly as read from the XML, without validation or
     * conversion.
     */
    public static class TestAccessRightsSetup {
        public String dunesObjectId;
        public String rights;
        public String ldapNamespace;
        public String overwrite;
    }

}
