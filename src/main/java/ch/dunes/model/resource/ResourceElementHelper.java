package ch.dunes.model.resource;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.DunesServerException;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Finding, reading and copying resource elements.
 */
public class ResourceElementHelper {

    private ResourceElementHelper() {
    }

    /** The elements of the folder and of all its sub folders. */
    public static Collection<ResourceElement> getAllResourceElementsFromCategory(ResourceElementCategory category) {
        // The list is copied, so adding the sub folders' elements leaves the folder's own list
        // unchanged. The folder's own elements come first, then each sub folder's, depth first.
        Collection<ResourceElement> result = new ArrayList<ResourceElement>(category.getResourceElements());
        for (ResourceElementCategory child : category.getResourceElementCategorys()) {
            result.addAll(getAllResourceElementsFromCategory(child));
        }
        return result;
    }

    /**
     * The element at a path of the library: the names of its folders from the root and its own,
     * separated by "/" ("Library/Images/logo.png"); null when there is none.
     */
    public static ResourceElement getResourceElementWithPath(IVSOFactoryClient factory, String path)
            throws RemoteException, DunesServerException {
        // "Library/Images/logo.png" gives three names: two folders walked from the root, and the
        // last matched against element names. With no "/" there is no folder, and null is
        // returned.
        String[] names = path.split("/");
        Collection<ResourceElementCategory> categories = factory.getRootResourceElementCategorys();
        ResourceElementCategory category = null;
        for (int i = 0; i < names.length - 1; i++) {
            // Exact name match at the current level; with equal names, the first one found wins.
            category = findNamed(categories, names[i]);
            if (category == null) {
                return null;
            }
            categories = category.getResourceElementCategorys();
        }
        if (category == null) {
            return null;
        }
        for (ResourceElement element : category.getResourceElements()) {
            // Only the last folder's direct elements are searched, by exact name.
            if (names[names.length - 1].equals(element.getName())) {
                return element;
            }
        }
        return null;
    }

    private static ResourceElementCategory findNamed(Collection<ResourceElementCategory> categories, String name) {
        for (ResourceElementCategory category : categories) {
            if (name.equals(category.getName())) {
                return category;
            }
        }
        return null;
    }

    /** The content decoded as text, null when there is none. */
    public static String getStringContent(ResourceElement element, String encoding) throws UnsupportedEncodingException {
        ResourceElementContent content = element.getResourceElementContent();
        // A missing content or missing bytes give null, not an empty string.
        return content == null || content.getContent() == null ? null : new String(content.getContent(), encoding);
    }

    /**
     * Copies the fields and content of an element into another one; the target keeps its id and
     * category.
     */
    public static void cloneResourceElement(ResourceElement source, ResourceElement target) {
        target.setName(source.getName());
        target.setDescription(source.getDescription());
        target.setVersion(source.getVersion());
        target.setMimeType(source.getMimeType());
        target.setAllowedOperations(source.getAllowedOperations());
        // Both elements must give a content here, either through a factory or through initContent.
        // The bytes are cloned, so later changes to one do not reach the other.
        byte[] bytes = source.getResourceElementContent().getContent();
        target.getResourceElementContent().setContent(bytes == null ? null : bytes.clone());
        target.getResourceElementContent().setObfuscationOwner(source.getResourceElementContent().getObfuscationOwner());
        // The size follows the copied bytes: 0 for none, else their length.
        target.setContentSize(bytes == null ? 0 : bytes.length);
    }
}
