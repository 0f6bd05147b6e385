/*
 * Describes a string-keyed cache of elements that is itself a read-write lock, so callers can
 * guard its operations with its own locks.
 */
package ch.dunes.model.client;

import java.util.Collection;
import java.util.concurrent.locks.ReadWriteLock;

public interface IFactoryCaching<T> extends ReadWriteLock {
    
    long size();
    
    void put(String id, T element);
    
    void remove(String id);
    
    T get(String id);
    
    void clear();
    
    Collection<T> values();
}
