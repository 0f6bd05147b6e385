/*
 * Applies every queued reposition at once with one graph move per pack, moving the packs queued
 * from a starting point before the plain ones.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.layout;

import com.mxgraph.view.mxGraph;

import java.util.List;

public class InstantReposition extends RepositionStrategy {

    public InstantReposition(mxGraph graph) {
        super(graph);
    }

    @Override
    public void execute() {
        executeOn(elementsToRepositionFrom);
        executeOn(elementsToReposition);
    }


    private void executeOn(List<RepositionPack> repositionElements) {

        for (RepositionPack element : repositionElements) {
            graph.moveCells(element.getCells(), element.getXBy(), element.getYBy());
        }
    }

}
