/*
 * Supplies a visual view's parameters, attributes and bindings as untyped Vectors.
 */
package ch.dunes.gui.visualbinding.editor;

import java.util.Vector;

public interface VisualViewDataSource {
    Vector getInputParameter();
    Vector getOutputParameter();
    Vector getAttribute();
    Vector getInBinding();
    Vector getOutBinding();
}
