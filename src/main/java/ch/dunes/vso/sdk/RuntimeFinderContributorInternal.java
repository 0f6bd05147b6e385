package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.IRuntimeFinderContributor;
import ch.dunes.vso.sdk.api.SDKRuntimeFinderDefinition;

import java.util.Collection;

/**
 * The contributor a datasource gives its adaptor: the finders it declares are put in the module,
 * bound to this datasource.
 */
public class RuntimeFinderContributorInternal implements IRuntimeFinderContributor {

	private final SDKModuleDescription module;
	private final String datasourceName;

	public RuntimeFinderContributorInternal(SDKModuleDescription module, String datasourceName) {
		this.module = module;
		this.datasourceName = datasourceName;
	}

	public void setRuntimeFinders(Collection<SDKRuntimeFinderDefinition> finders) {
		// Each call hands the module the whole collection together with this datasource's name.
		module.setRuntimeFinders(finders, datasourceName);
	}
}
