/*
 * Holds the palette state shared across the editor as one eagerly created instance. Every getter
 * returns null until initialize has been called.
 */
package ch.dunes.gui.workflow.editor.palette;

import ch.dunes.model.client.IVSOFactoryClient;

import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElementRegistry;
import com.vmware.o11n.workflow.schemadesigner.style.StyleResolver;

public class PaletteContext {

	private static final PaletteContext instance = new PaletteContext();

	private IVSOFactoryClient factory;
	private StyleResolver styleResolver;
	private PaletteElementRegistry paletteElementRegistry;

	private PaletteContext() {
	}

	public PaletteElementRegistry getPaletteElementRegistry() {
		return paletteElementRegistry;
	}

	public IVSOFactoryClient getFactory() {
		return factory;
	}

	public StyleResolver getStyleResolver() {
		return styleResolver;
	}

	/**
	 * @return the instance
	 */
	public static PaletteContext getInstance() {
		return instance;
	}

	/**
	 * The registry is built first because the style resolver is bound to it. Calling initialize
	 * again replaces all three fields.
	 */
	public void initialize(IVSOFactoryClient factory) {
		this.factory = factory;
		this.paletteElementRegistry = PaletteElementRegistryInitializer.createAndInitializeRegistry(factory);
		this.styleResolver = new StyleResolver();
		this.styleResolver.setPaletteElementRegistry(paletteElementRegistry);
	}
}
