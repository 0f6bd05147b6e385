package ch.dunes.gui.workflow.validate;

import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.Workflow;

/**
 * One row of the group validation list: a workflow or script module with its error, warning and
 * info counts. Rows sort by severity, highest first, then by name.
 */
public class GroupValidationElement implements Comparable<GroupValidationElement>{
	
	
    /** Information severity */
    public static final int SEVERITY_INFO = 0;
    
    /** Warning severity */
    public static final int SEVERITY_WARNING = 1;
    
    /** Error severity */
    public static final int SEVERITY_ERROR = 2;
    
    
    /** Object for which there is an error */
    public Object object;
    
    /** Severity (higher = more important) */
    public int severity;
    
    /** Number of errors */
    public int errors;
    
    /** Number of warnings */
    public int warnings;
    
    /** Number of info */
    public int information;
    
    /** The owner */
    public Object owner;
    
    /** Quick fix Action */
    public QuickFixAction quickFixAction;
    

	public GroupValidationElement(DunesObject object, int errors, int warnings, int information) {
		this.object = object;
		this.errors = errors;
		this.warnings = warnings;
		this.information = information;
        // Severity comes from the counts, and the most serious kind present wins. For example, 0
        // errors, 2 warnings and 5 infos give SEVERITY_WARNING. All zeros still give
        // SEVERITY_INFO.
        if (this.errors > 0) {
        	severity = SEVERITY_ERROR;
        } else if (this.warnings > 0) {
        	severity = SEVERITY_WARNING;
        } else {
        	severity = SEVERITY_INFO;
        }
	}
	
	
	public String getName() {
		if (object instanceof Workflow) {
			return ((Workflow)object).getName();
		} else if (object instanceof ScriptModule) {
			return ((ScriptModule)object).getName();
		}
		// Objects that are neither Workflow nor ScriptModule have an empty name, so they sort
		// first within their severity.
		return "";
	}
	
	public String getCategory() {
		if (object instanceof Workflow) {
			return ((Workflow)object).getCategoryPath();
		} else if (object instanceof ScriptModule) {
			return ((ScriptModule)object).getScriptModuleCategoryName();
		}
		return "";
	}
	
	/**
	 * @return workflow
	 */
	public Object getObject() {
		return object;
	}
	
	/**
	 * Gets the severity of this element
	 * 
	 * @return One of the SEVERITY_xxx constants.
	 */
	public int getSeverity() {
		return severity;
	}
	
	/**
	 * Gets the number of error this element contains
	 * 
	 * @return Number or errors
	 */
	public int getErrorCount() {
		return errors;
	}
	
	/**
	 * Gets the number of warning this element contains
	 * 
	 * @return Number or warning
	 */
	public int getWarningCount() {
		return warnings;
	}
	
	/**
	 * Gets the number of info this element contains
	 * 
	 * @return Number or info
	 */
	public int getInfoCount() {
		return information;
	}
	
	
	public int compareTo(GroupValidationElement element) {
		int s1 = getSeverity();
		int s2 = element.getSeverity();
		// s2 - s1 orders by descending severity, and values from 0 to 2 cannot overflow. Error (2)
		// against warning (1) gives -1, so the error row comes first.
		int cmp = s2 - s1;
		if(cmp == 0) {
			cmp = getName().compareTo(element.getName());
		}
		return cmp;
	}

}
