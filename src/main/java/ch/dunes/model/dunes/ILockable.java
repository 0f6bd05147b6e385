package ch.dunes.model.dunes;

/**
 * An element that can be locked against edition.
 */
public interface ILockable {

    /**
     * True while the element cannot be edited.
     */
    boolean isLocked();

    void setLocked(boolean locked);
}
