package ch.dunes.gui.visualbinding.editor;

import java.awt.datatransfer.DataFlavor;

/**
 * Helper class for Drag'n'Drop in VMA.
 */
public class VisualDNDHelper {
	/**
	 * Private constructor to prevent instance creation
	 */
	private VisualDNDHelper() {
	}

	/**
	 * DataFlavor with a reference to a BindingVariable. Reference is only valid
	 * within same VM.
	 */
	public static final DataFlavor BINDING_VARIABLE = new DataFlavor(
			"application/x-java-jvm-local-objectref;class=ch.dunes.gui.workflow.editor.BindingVariable", //$NON-NLS-1$
			"dunes/binding-variable"); //$NON-NLS-1$

	/**
	 * DataFlavor with a reference to a BindingElement. Reference is only valid
	 * within same VM.
	 */
	public static final DataFlavor BINDING_ELEMENT = new DataFlavor(
			"application/x-java-jvm-local-objectref;class=ch.dunes.model.workflow.BindingElement", //$NON-NLS-1$
			"dunes/binding-element"); //$NON-NLS-1$

}
