package ch.dunes.model.dunes;

/**
 * The content part of an element, read apart from the element.
 */
public interface IDunesObjectContent {
}
