/*
 * Declares one factory method that builds an ApplicationFrame from a given object.
 */
package ch.dunes.vso.app;

import ch.dunes.gui.application.ApplicationFrame;

public interface ApplicationFrameFactory
{
	ApplicationFrame createFrame(Object object);
}
