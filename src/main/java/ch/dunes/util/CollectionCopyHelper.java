package ch.dunes.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Deep copies of collections of serializable objects.
 */
public final class CollectionCopyHelper {

    private CollectionCopyHelper() {
    }

    /**
     * Copies the elements through serialization, in one stream so objects shared between elements
     * stay shared in the copy. The result keeps the iteration order of the source.
     *
     * @return null for a null source
     * @throws IllegalArgumentException if an element cannot be serialized
     */
    @SuppressWarnings("unchecked")
    public static <T> Collection<T> deepCopy(Collection<T> source) {
        if (source == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Copying into an ArrayList means the source's own class need not be serializable. The
            // result is always an ArrayList.
            out.writeObject(new ArrayList<T>(source));
            // Closing flushes the object stream, so the byte array holds the whole graph.
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (Collection<T>) in.readObject();
        } catch (IOException e) {
            // A non-serializable element surfaces here as a NotSerializableException, which is an
            // IOException.
            throw new IllegalArgumentException("Cannot copy collection : " + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot copy collection : " + e.getMessage(), e);
        }
    }
}
