/*
 * Declares a cache service, published under a fixed JNDI name, that returns script modules and
 * workflows by id and can be reset.
 */
package ch.dunes.model.cache;

import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.Workflow;

public interface IGlobalCacheService {

    public static final String JNDI_NAME = "java:/vmware/vmo/GlobalCacheService";
    
    ScriptModule getScriptModule(String id, String exception);
    
    Workflow getWorkflow(String id);

    void resetGlobalCache();
}
