/*
 * Abstract base for converters that bring a workflow, script module or generic policy to a newer
 * scripting version and report each change as a ConvertionElement. Settings arrive as Properties,
 * such as the "vendor" key set by the dialog.
 */
package ch.dunes.vso.app.tools.convertion;

import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.Workflow;

import java.util.Collection;
import java.util.Properties;

public abstract class ScriptingVersionConverter
{
    private Properties properties;

    public ScriptingVersionConverter(Properties prop)
    {
        this.properties = prop;
        // A null Properties is replaced by an empty one, so getProperty returns null for unknown
        // keys instead of throwing.
        if(properties == null)
        {
            properties = new Properties();
        }
    }
    
    public String getProperty(String value)
    {
        return properties.getProperty(value);
    }
    
    /**
     * Implementations return the change notes; the dialog treats null or an empty collection as
     * nothing to convert.
     */
    abstract public Collection<ConvertionElement> convertWorkflowToVersion(Workflow workflow);
    abstract public Collection<ConvertionElement> convertScriptModuleToVersion(ScriptModule sm);
    abstract public Collection<ConvertionElement> convertPolicyGenericToVersion(PolicyGeneric pg);
}
