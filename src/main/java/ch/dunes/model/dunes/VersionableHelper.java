package ch.dunes.model.dunes;

import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.XmlConfigurationElementContentWriter;
import ch.dunes.model.dunes.xml.XmlPolicyContentWriter;
import ch.dunes.model.dunes.xml.XmlScriptModuleWriter;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.XmlWorkflowContentWriter;
import ch.dunes.util.DunesServerException;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Versions of the versionable elements (workflows, actions, policy templates, web views,
 * configuration and resource elements).
 * <p>
 * When a version is made, the element's content at that version (its export XML) is recorded in
 * the version item, and the signature (digest) of that content in the history. An element whose
 * content no longer matches that signature is locally modified: changed since its last version.
 */
public class VersionableHelper {

    /** the dunes object names of the versionable elements */
    private static final String[] VERSIONABLE_TYPES = { "Workflow", "ScriptModule", "PolicyTemplate", "WebView",
            "ConfigurationElement", "ResourceElement" };

    private VersionableHelper() {
    }

    /**
     * True when the element changed since its last version, or was never given one (version
     * "0.0.0").
     */
    public static boolean isLocallyModified(IVersionable element) {
        // A null element counts as unmodified.
        if (element == null) {
            return false;
        }
        VersionHistory history = element.getVersionHistory();
        // No signature means no version ever recorded its content, so the version field decides.
        byte[] last = history == null ? null : history.getLastContentSignature();
        if (last == null) {
            // Every versionable is taken to be an IPackageable; any other type throws
            // ClassCastException.
            String version = ((IPackageable) element).getVersion();
            // A null version or "0.0.0" counts as modified. Any other version without a signature
            // counts as unmodified.
            return version == null || version.equals("0.0.0");
        }
        return !Arrays.equals(last, computeContentSignature(element));
    }

    public static Collection<IVersionable> getLocallyModifiedElements(Collection<?> elements) {
        Collection<IVersionable> result = new ArrayList<IVersionable>();
        for (Object element : elements) {
            // Entries that are not IVersionable are skipped, and the input order is kept.
            if (element instanceof IVersionable && isLocallyModified((IVersionable) element)) {
                result.add((IVersionable) element);
            }
        }
        return result;
    }

    public static Collection<Object> getAllCanBeLocallyModifiedElement(IVSOFactory factory)
            throws RemoteException, DunesServerException {
        Collection<Object> result = new ArrayList<Object>();
        // One findAll per type name, so a type added to VERSIONABLE_TYPES is listed here too.
        for (String type : VERSIONABLE_TYPES) {
            result.addAll(factory.findAll(type));
        }
        return result;
    }

    /**
     * Raises the given part of the element's version, records the element's content as that
     * version and stores the history. The element itself is not stored: the caller updates it.
     */
    public static void incrementVersion(IVSOFactoryClient factory, IVersionable element, String comment,
            String username, VersionHistory.Part part) throws RemoteException, DunesServerException {
        incrementVersion(factory, element, comment, username, part, true);
    }

    /**
     * The same; for an element being edited (record false), its content is recorded when it is
     * saved (saveVersionableElement), so that the version holds the edit.
     */
    public static void incrementVersion(IVSOFactoryClient factory, IVersionable element, String comment,
            String username, VersionHistory.Part part, boolean record) throws RemoteException, DunesServerException {
        IPackageable packageable = (IPackageable) element;
        VersionHistory current = element.getVersionHistory();
        if (current == null) {
            // The next version is then worked out from an empty history that is bound to no
            // factory.
            current = new VersionHistory((String) null);
        }
        String next = current.getNextVersion(packageable.getVersion(), part);
        // The version field is set before the content is recorded. Where the export holds the
        // version, as a template's does, the recorded content and signature then already carry the
        // new number. Setting it afterwards would make the element look modified at once.
        packageable.setVersion(next);
        VersionHistory history = VersionHistoryHelper.incrementVersion(element, next, comment, username);
        // With record false, the new item stays uninitialized; saveVersionableElement records it
        // when the element is saved.
        if (record) {
            recordContent(element, history);
        }
        // The stored history replaces the element's, so one that was just inserted carries the id
        // the store gave it.
        element.setVersionHistory(VersionHistoryHelper.storeVersionHistory(factory, history));
    }

    /**
     * Stores an edited element with its content, then its history as given (the history of the
     * element's version field). When the last version of that history is the element's version
     * and its content is not recorded yet, the element's content is recorded as that version.
     */
    public static void saveVersionableElement(IVersionable element, IVSOFactoryClient factory,
            VersionHistory versionHistory) throws RemoteException, DunesServerException {
        // Each type saves its own content. Other versionables, such as resource elements, save
        // nothing here.
        if (element instanceof ScriptModule) {
            ScriptModule module = (ScriptModule) element;
            module.saveParameters();
            factory.updateScriptModuleWithContent(module, module.getScriptModuleContent());
        } else if (element instanceof Workflow) {
            ((Workflow) element).saveWorkflowContent();
        } else if (element instanceof PolicyTemplate) {
            ((PolicyTemplate) element).savePolicyContent();
        } else if (element instanceof ConfigurationElement) {
            ((ConfigurationElement) element).saveContent();
        } else if (element instanceof WebView) {
            ((WebView) element).saveContent();
        }
        // Without a history, only the element's content is stored.
        if (versionHistory == null) {
            return;
        }
        // The stored history keeps its id and factory. Only its items and signature are taken from
        // the given history.
        VersionHistory history = VersionHistoryHelper.readVersionHistory((DunesObject) element);
        history.setVersionHistoryItems(versionHistory.getVersionHistoryItems());
        history.setLastContentSignature(versionHistory.getLastContentSignature());
        VersionHistoryItem last = history.getLastVersion();
        // Records content only for the element's current version, and only when it is still
        // unrecorded. A version that already holds content is never overwritten.
        if (last != null && !last.isContentInitialized()
                && last.getVersion().equals(((IPackageable) element).getVersion())) {
            recordContent(element, history);
        }
        element.setVersionHistory(VersionHistoryHelper.storeVersionHistory(factory, history));
    }

    /**
     * The signature of the element's content: a digest of its export XML, or of its raw content
     * for a web view or a resource element.
     */
    public static byte[] computeContentSignature(IVersionable element) {
        String snapshot = getContentSnapshot(element);
        byte[] data;
        if (snapshot != null) {
            // UTF-8 is used so the digest does not depend on the platform's default charset.
            data = snapshot.getBytes(StandardCharsets.UTF_8);
        } else {
            // Web views and resource elements are signed over their raw data. No content gives the
            // digest of zero bytes.
            IContentApproval content = (IContentApproval) ((IDunesObjectContentHolder) element).getDunesObjectContent();
            data = content == null ? new byte[0] : content.getDataToSign();
        }
        try {
            // Every Java platform must provide SHA-256, so the exception is not expected. The
            // result is 32 bytes.
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The content recorded for a version: the export XML, none for raw contents. */
    private static String getContentSnapshot(IVersionable element) {
        if (element instanceof ScriptModule) {
            return XmlScriptModuleWriter.getXmlString((ScriptModule) element);
        } else if (element instanceof Workflow) {
            return new XmlWorkflowContentWriter().getXmlContentFromWorkflow((Workflow) element);
        } else if (element instanceof PolicyTemplate) {
            // This is the full export, identity included. Changing a template's name, id, version,
            // type or description therefore changes its signature.
            return new XmlPolicyContentWriter().getXmlContentFromPolicyGeneric((PolicyTemplate) element, false);
        } else if (element instanceof ConfigurationElement) {
            return new XmlConfigurationElementContentWriter()
                    .getXmlContentFromConfigurationElement((ConfigurationElement) element);
        }
        // Web views and resource elements record no XML, only a signature.
        return null;
    }

    /** Records the element's content as the last version of the history. */
    private static void recordContent(IVersionable element, VersionHistory history) {
        // Assumes the history has at least one item; the last one is the version being recorded.
        history.getLastVersion().readContent(getContentSnapshot(element), true);
        history.setLastContentSignature(computeContentSignature(element));
    }
}
