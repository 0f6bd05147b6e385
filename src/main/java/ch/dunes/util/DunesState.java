package ch.dunes.util;

/**
 * Marks objects that carry a run state (running, waiting, failed...) as an int code.
 */
public interface DunesState {
}
