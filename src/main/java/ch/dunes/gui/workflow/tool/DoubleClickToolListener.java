/*
 * Callback interface that receives the figure on which a double click landed.
 */
package ch.dunes.gui.workflow.tool;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;

public interface DoubleClickToolListener
{
  public void doubleClickOnFigure(Figure figure);
}
