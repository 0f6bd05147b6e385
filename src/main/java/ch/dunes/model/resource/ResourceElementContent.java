/*
 * Holds a resource element's bytes under its id; ResourceElement creates it empty or loads it
 * lazily.
 */
package ch.dunes.model.resource;

import ch.dunes.model.dunes.DunesObjectContent;

/**
 * The bytes of a resource element.
 */
public class ResourceElementContent extends DunesObjectContent {

    private static final long serialVersionUID = 1L;

    public ResourceElementContent(String resourceElementId) {
        super(resourceElementId);
    }
}
