/*
 * Callback for ColorField, which calls colorChanged with a ColorFieldEvent holding the old and new
 * colors whenever the color changes.
 */
package ch.dunes.gui;

import java.util.EventListener;

public interface ColorFieldListener
  extends EventListener
{
  public void colorChanged(ColorFieldEvent event);
}
