/*
 * Describes one change note produced by a scripting conversion. Each note holds the object it
 * concerns, a localized message and an icon. The static factories read a pattern from the
 * ConvertionMessages bundle, fill its placeholders with MessageFormat and pick an icon, either
 * directly or through a type code. The list panel then reads the message, the icon and the owner
 * display info to draw each row. The owner's name and icon come from instanceof checks for
 * workflow, policy, policy template and script module, and any other owner falls back to an empty
 * string.
 */
package ch.dunes.vso.app.tools.convertion;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.workflow.param.ParameterReferenceCellRender;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;
import ch.dunes.vso.state.PolicyStateHelper;
import ch.dunes.vso.state.PolicyTemplateStateHelper;
import ch.dunes.vso.state.ScriptModuleStateHelper;
import ch.dunes.vso.state.WorkflowStateHelper;

import java.text.MessageFormat;

import javax.swing.Icon;

public class ConvertionElement
{
    /**
     * Type codes for the int constructor and setIconByType; the first three map to the parameter
     * renderer's icons, the last two to icon_in and icon_out, and any other value gives the empty
     * icon.
     */
    public static final int TYPE_IN_PARAMETER  = 1;
    public static final int TYPE_OUT_PARAMETER = 2;
    public static final int TYPE_ATTRIBUTE     = 3;    
    public static final int TYPE_IN_BINDING  = 4;
    public static final int TYPE_OUT_BINDING = 5;    
    
    /**
     * Message patterns for every factory come from this bundle, looked up by key through this
     * class's loader; the dialog builds a second Localizator on the same bundle.
     */
    protected static Localizator _local = new Localizator(ConvertionElement.class.getClassLoader(),"ch/dunes/vso/app/tools/convertion/ConvertionMessages"); 
    /**
     * The icons are static, so they are loaded once when the class is initialized and shared by
     * all instances.
     */
    protected static Icon icon_script = UIUtils.getIconImage(ConvertionElement.class, "/ch/dunes/gui/resources/images/File_16.gif"); 
    protected static Icon icon_in = UIUtils.getIconImage(ConvertionElement.class, "/ch/dunes/gui/graphics/buttons/right_16x16.png");
    protected static Icon icon_out = UIUtils.getIconImage(ConvertionElement.class, "/ch/dunes/gui/graphics/buttons/left_16x16.png");
    protected static Icon icon_end  = UIUtils.getIconImage(ConvertionElement.class, "end-12x12.png");
    protected static Icon icon_qualifier = UIUtils.getIconImage(ConvertionElement.class, "/ch/dunes/gui/workflow/param/Property-12x12.png");

    /**
     * Typed Object so any owner can be stored, but only Workflow, Policy, PolicyTemplate and
     * ScriptModule produce a name and icon in the owner methods below.
     */
    public Object packageable;
    public String message;
    /**
     * Starts as the empty parameter icon, so the two-argument constructor and factories that pass
     * no icon still give the renderer an icon object.
     */
    public Icon icon = ParameterReferenceCellRender.icon_empty;
    
    public ConvertionElement(Object owner, String message)
    {
        this.message = message;
        this.packageable = owner;
    }
    
    public ConvertionElement(Object owner, Icon icon, String message)
    {
        this.message = message;
        this.icon = icon;
        this.packageable = owner;
    }    
    
    /**
     * The icon is chosen from the type code, e.g. TYPE_OUT_BINDING (5) goes to the fifth case and
     * sets icon_out.
     */
    public ConvertionElement(Object owner, int type, String message)
    {
        this.message = message;
        this.packageable = owner;
        setIconByType(type);
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public Icon getIcon()
    {
        return icon;
    }
    
    private void setIcon(Icon icon)
    {
        this.icon = icon;
    }
    
    /**
     * Gives the renderer an {icon, message} pair, or just the message string when the icon field
     * has been set to null through the three-argument constructor or the public field.
     */
    public Object getCellValue()
    {
        if(getIcon() != null)
        {
            return new Object[]{getIcon(),getMessage()};
        }
        else
        {
            return getMessage();
        }
    }    
    
    /**
     * The arguments fill pattern indices 0 to 2 in the order who, methodName, newSingleton, and
     * the note gets the script icon.
     */
    public static ConvertionElement createServerFunctionReplaceMessage(Object owner, String who, String methodName, String newSingleton)
    {
        // A new MessageFormat is built on each call from the localized pattern, so MessageFormat
        // quoting applies and a single quote in the bundle text must be doubled to appear.
        MessageFormat format = new MessageFormat(_local.getResourceString("SERVER_FUNCTION_REPLACE_MESSAGE")); 
        String m = format.format(new Object[]{who,methodName,newSingleton});
        return new ConvertionElement(owner,icon_script,m);
    }
    
    public static ConvertionElement createScriptingObjectReplaceMessage(Object owner, String who, String oldObject, String newObject)
    {
        MessageFormat format = new MessageFormat(_local.getResourceString("SCRIPTING_OBJECT_REPLACE_MESSAGE")); 
        String m = format.format(new Object[]{who,oldObject,newObject});    
        return new ConvertionElement(owner,icon_script,m);        
    }
    
    /**
     * The caller's type code picks the icon, e.g. TYPE_ATTRIBUTE gives the attribute icon; the
     * four strings fill indices 0 to 3.
     */
    public static ConvertionElement createParameterTypeReplaceMessage(Object owner, int type, String who, String parameterName, String oldType, String newType)
    {
        MessageFormat format = new MessageFormat(_local.getResourceString("PARAMETER_REPLACE_MESSAGE")); 
        String m = format.format(new Object[]{who,parameterName,oldType,newType});     
        return new ConvertionElement(owner,type,m);              
    }

    /**
     * No icon is passed, so the note keeps the default empty icon.
     */
    public static ConvertionElement createPolicyElementChanger(Object owner, String policyName, String tag, String newType)
    {
        MessageFormat format = new MessageFormat(_local.getResourceString("POLIY_ITEM_REPLACE_MESSAGE")); 
        String m = format.format(new Object[]{policyName,tag,newType});      
        return new ConvertionElement(owner,m);          
    }
    
    /**
     * Public, so the icon can also be changed after construction; every case goes through the
     * private setIcon.
     */
    public void setIconByType(int val)
    {
        switch(val)
        {
            case TYPE_IN_PARAMETER :
                    setIcon(ParameterReferenceCellRender.icon_parameterInput);
                break;
            case TYPE_OUT_PARAMETER :
                    setIcon(ParameterReferenceCellRender.icon_parameterOutput);
                break;
            case TYPE_ATTRIBUTE :
                    setIcon(ParameterReferenceCellRender.icon_parameterAttribute);                
                break;
            case TYPE_IN_BINDING :
                    setIcon(icon_in);
                break;
            case TYPE_OUT_BINDING :
                    setIcon(icon_out);                
                break;
            default : 
                setIcon(ParameterReferenceCellRender.icon_empty);
        }
    }
 
    // test
    public static void main(String[] args)
    {
        // The owner is null, so getOwnerDisplayName and getOwnerDisplayInfo would return the empty
        // string for this element.
        ConvertionElement e = ConvertionElement.createParameterTypeReplaceMessage(null, TYPE_ATTRIBUTE, "who", "parameterName", "oldType", "newType");
        System.out.println("M : " + e.getMessage());
    }

    public static ConvertionElement createConditionReplaceMessage(Object owner, String who, String comparator)
    {
        MessageFormat format = new MessageFormat(_local.getResourceString("CONDITION_REPLACE_MESSAGE")); 
        String m = format.format(new Object[]{who, comparator});    
        return new ConvertionElement(owner,m);           
    }

    /**
     * Only who is passed to the pattern, so the pattern can use index 0 alone; the note gets the
     * end icon.
     */
    public static ConvertionElement createEndAdded(Object owner, String who, boolean isAlternate)
    {
        MessageFormat format = new MessageFormat(_local.getResourceString("END_ITEM_CREATED")); 
        String m = format.format(new Object[]{who});    
        return new ConvertionElement(owner,icon_end,m);          
    }

    public Object getPackageable()
    {
        return packageable;
    }

    public void setPackageable(Object packageable)
    {
        this.packageable = packageable;
    }

    /**
     * Returns {state icon, name} for the four known owner types, checked in this order; a null or
     * other owner fails every instanceof test and gets "".
     */
    public Object getOwnerDisplayInfo()
    {
        if(getPackageable() instanceof Workflow) 
        {
            Workflow wf = (Workflow) getPackageable();
            return new Object[]{WorkflowStateHelper.getIcon(wf, false),getOwnerDisplayName()};
        }
        if(getPackageable() instanceof Policy) 
        {
            Policy pol = (Policy) getPackageable();
            return new Object[]{PolicyStateHelper.getPolicyIcon(pol, false),getOwnerDisplayName()};
        }        
        if(getPackageable() instanceof PolicyTemplate) 
        {
            PolicyTemplate pt = (PolicyTemplate) getPackageable();
            return new Object[]{PolicyTemplateStateHelper.getIcon(pt, false),getOwnerDisplayName()};
        }           
        if(getPackageable() instanceof ScriptModule) 
        {
            ScriptModule sm = (ScriptModule) getPackageable();
            return new Object[]{ScriptModuleStateHelper.getIcon(sm, false),getOwnerDisplayName()};
        }          
        return "";
    }
    
    /**
     * Uses the same type order as getOwnerDisplayInfo so the name and icon always describe the
     * same match; a null owner gives "", which keeps sorting and search free of nulls.
     */
    public String getOwnerDisplayName()
    {
        if(getPackageable() instanceof Workflow) 
        {
            Workflow wf = (Workflow) getPackageable();
            return wf.getName();
        }
        if(getPackageable() instanceof Policy) 
        {
            Policy pol = (Policy) getPackageable();
            return pol.getName();
        }        
        if(getPackageable() instanceof PolicyTemplate) 
        {
            PolicyTemplate pt = (PolicyTemplate) getPackageable();
            return pt.getName();
        }           
        if(getPackageable() instanceof ScriptModule) 
        {
            ScriptModule sm = (ScriptModule) getPackageable();
            return sm.getName();
        }          
        return "";        
    }

    public static ConvertionElement createServerVMStateReplaceMessage(Object owner, String who, String old, String newone)
    {
        MessageFormat format = new MessageFormat(_local.getResourceString("SERVER_VM_STATE_REPLACE_MESSAGE")); 
        String m = format.format(new Object[]{who, old, newone});
        return new ConvertionElement(owner,icon_script,m);        
    }

    /**
     * Only who fills the pattern; the qualifier icon marks the note as an attribute query change.
     */
    public static ConvertionElement createDynamicQueryStringChanged(Object owner, String who)
    {
        MessageFormat format = new MessageFormat(_local.getResourceString("PARAMETER_ATTRIBUTE_OGNL_CHANGED")); 
        String m = format.format(new Object[]{who});    
        return new ConvertionElement(owner,icon_qualifier,m);         
    }
}
