/*
 * Base for strategies that compute where a new cell goes next to an existing one, spaced by a
 * shared 140-unit offset.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.layout;

import com.mxgraph.model.mxCell;

import java.awt.geom.Point2D;

public abstract class LocationStrategy {

    public static final int NEXT_ITEM_DEFAULT_OFFSET = 140;

    public abstract Point2D.Double execute(mxCell nextToCell);
}
