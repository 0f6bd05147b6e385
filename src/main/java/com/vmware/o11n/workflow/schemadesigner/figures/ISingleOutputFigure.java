package com.vmware.o11n.workflow.schemadesigner.figures;

/**
 * Marks the figures of items that have a single normal output, so an end or a throw item may
 * follow them.
 */
public interface ISingleOutputFigure {
}
