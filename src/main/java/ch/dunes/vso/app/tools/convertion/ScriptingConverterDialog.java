/*
 * Runs the scripting conversion for a workflow, generic policy, script module or whole package
 * with a given vendor, then shows the resulting change notes in a modal list. Each entry point
 * builds a ScriptingVersionConverter_3 whose "vendor" property is the given vendor string, and
 * collects the returned ConvertionElement notes. If notes exist, the user either picks Convert &
 * Save, and the caller gets true or the objects to save, or cancels, and the objects are
 * invalidated and reloaded. If there are no notes, an up-to-date info box appears instead. The
 * package path runs the check inside a WaitingDialog with per-element progress.
 */
package ch.dunes.vso.app.tools.convertion;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.DunesGenericDialog;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.WaitingDialog;
import ch.dunes.gui.application.WaitingProcess;
import ch.dunes.gui.application.WaitingToken;
import ch.dunes.model.IPackageable;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Collection;
import java.util.Properties;
import java.util.Vector;

public class ScriptingConverterDialog extends DunesGenericDialog
{
    protected static Localizator _local = new Localizator(ConvertionElement.class.getClassLoader(),"ch/dunes/vso/app/tools/convertion/ConvertionMessages");
    
    private ConvertionElementListPanel listPanel;
    /**
     * The list's backing collection; setConvertionElements replaces its content and reloadData
     * hands it to the panel.
     */
    private Vector<ConvertionElement> elements = new Vector<ConvertionElement>();

    public ScriptingConverterDialog(Frame f)
    {
        super(f,true);
       
        // Result codes match the button labels by position, Cancel giving -1 and Convert & Save
        // giving 1; callers treat any code other than -1 as acceptance.
        int[] values = {-1, 1};
        String[] names = {"Cancel", "Convert & Save"};
        // createComponent must run before initialize because it assigns listPanel, which
        // reloadData uses later.
        Component cmp = createComponent();
        initialize(cmp, names, values);

        setTitle(_local.getResourceString("TITLE"));
    }

    public ScriptingConverterDialog(Dialog dialog)
    {
        super(dialog,true);
       
        int[] values = {-1, 1};
        String[] names = {"Cancel", "Convert & Save"};
        Component cmp = createComponent();
        initialize(cmp, names, values);

        setTitle(_local.getResourceString("TITLE"));
    }

    protected Component createComponent()
    {
        listPanel = new ConvertionElementListPanel();        
        return listPanel;
    }

    public void reloadData()
    {
        listPanel.setElements(elements);
    }
    
    /**
     * Copies the given notes into the dialog's own vector, dropping any earlier ones;
     * Vector.addAll throws NullPointerException on a null collection.
     */
    public void setConvertionElements(Collection<ConvertionElement> els)
    {
        elements.clear();
        elements.addAll(els);
        reloadData();
    }

    public static boolean convertWorkflowForVMware(Frame parent, Workflow workflow)
	{
       return convertWorkflowForVendor(parent,workflow,"VMware");
    }    
    
    public static boolean convertWorkflowForMicrosoft(Frame parent, Workflow workflow)
    {
        return convertWorkflowForVendor(parent,workflow,"Microsoft");
    }
    
    public static Collection<IPackageable> convertPackageForVMware(Frame parent, ch.dunes.model.pkg.Package pack)
	{
       return convertPackageForVendor(parent, pack, "VMware");
    }    
    
    public static Collection<IPackageable> convertPackageForMicrosoft(Frame parent, ch.dunes.model.pkg.Package pack)
    {
        return convertPackageForVendor(parent, pack, "Microsoft");
    }    
    
    /**
     * Returns the package objects that produced at least one note when the user accepts; it
     * returns null on cancel, on any failure during the check, or when nothing needs converting.
     */
    public static Collection<IPackageable> convertPackageForVendor(Frame parent, final ch.dunes.model.pkg.Package pack, final String vendor)
    {
        final Vector<ConvertionElement> allMessage = new Vector<ConvertionElement>();
        final Vector<IPackageable> toSave = new Vector<IPackageable>();
        
        WaitingProcess process = new WaitingProcess()
        {
            public Object execute(WaitingToken token) throws Exception
            {
                pack.invalidate();
                
                token.setProgress(-1.0,_local.getResourceString("CHECKING_ELEMENT_TO_CONVERT"));
                Properties prop = new Properties();
                prop.setProperty("vendor",vendor);
                // One converter is shared by every element of the package.
                ScriptingVersionConverter convertor = new ScriptingVersionConverter_3(prop);

                Collection<PackageElement> elements = pack.getPackageElements();
                int max = elements.size();
                int pos = 0;
                for(PackageElement element:elements)
                {
                    pos++;
                    // Percent of elements checked so far, e.g. the 3rd of 4 gives 75.0; an empty
                    // package skips the loop, so there is no division by zero.
                    double progress = pos *100.0/max;
                    token.setProgress(progress,_local.getResourceString("CHECKING_ELEMENT") + " <i>" + pos + " / " + max + "</i>");
                    
                    // Elements with no object are skipped; objects of other types leave messages
                    // null and are not collected.
                    IPackageable obj = element.getObject();
                    if(obj != null)
                    {
                        Collection<ConvertionElement> messages = null;
                        
                        if(obj instanceof Workflow)
                        {
                            ((Workflow)obj).loadContent();                        
                            messages = convertor.convertWorkflowToVersion((Workflow)obj);
                        }
                        else if(obj instanceof PolicyGeneric)
                        {
                            ((PolicyGeneric)obj).loadContent();                        
                            messages = convertor.convertPolicyGenericToVersion((PolicyGeneric)obj);
                        }   
                        else if(obj instanceof ScriptModule)
                        {
                            ((ScriptModule)obj).loadContent();                        
                            messages = convertor.convertScriptModuleToVersion((ScriptModule)obj);
                        }                        
                        if(messages != null && messages.size() > 0)
                        {
                            // The contains check keeps an object from being added twice if it
                            // appears under more than one package element.
                            if(!toSave.contains(obj))
                            {
                                toSave.add(obj);
                            }
                            allMessage.addAll(messages);
                        }
                    }
                }
                
              return null;
            }
        };
        
        try
        {
            // Any Throwable from the process or the waiting dialog is printed and ends the method
            // with null, so the review dialog is never shown.
            WaitingDialog.executeProcess(parent,process,_local.getResourceString("CHECKING_PACKAGE"),_local.getResourceString("CHECKING_PACKAGE"));
        }
        catch(Throwable e)  
        {
            e.printStackTrace();
			return null;
        }
        
        // allMessage is never null here; in practice only the size test decides between the review
        // dialog and the up-to-date box.
        if(allMessage != null && allMessage.size() > 0)
        {
            ScriptingConverterDialog dialog =  new ScriptingConverterDialog(parent);
            dialog.setConvertionElements(allMessage);
            dialog.setSize(640, 480);
            UIUtils.centerWindow(dialog);
            dialog.setVisible(true);
            if(dialog.getResultCode()!= -1)
            {
                return toSave;
        	}
            else
            {
                // On cancel, every package element is invalidated and the method returns null, so
                // the caller saves nothing.
                PackageHelper.invalidateAllElements(pack);
                return null;
            }
        }
        else
        {
            // An info box with an empty title and a single Ok button mapped to -1; its result is
            // ignored.
            String title =  "";
            String header = _local.getResourceString("PACKAGE_UP_TO_DATE_HEADER");
            String text = _local.getResourceString("PACKAGE_UP_TO_DATE_TEXT");
            String[] actions = {"Ok"};
            int[] values = {-1};
            DunesDialog2.runInfoDialogDialog(parent, title, header, text, actions, values);
            return null;
        }
    }
    
    public static boolean convertWorkflowForVendor(Frame parent, Workflow workflow, String vendor)
    {
        Properties prop = new Properties();
        prop.setProperty("vendor",vendor);
        ScriptingVersionConverter convertor = new ScriptingVersionConverter_3(prop);
        // Unlike the package path, no loadContent call is made before converting, so the workflow
        // is converted in whatever state the caller left it.
        Collection<ConvertionElement> messages = convertor.convertWorkflowToVersion(workflow);
        if(messages != null && messages.size() > 0)
        {
            ScriptingConverterDialog dialog =  new ScriptingConverterDialog(parent);
            dialog.setConvertionElements(messages);
            dialog.setSize(640, 480);
            UIUtils.centerWindow(dialog);
            dialog.setVisible(true);
            if(dialog.getResultCode()!= -1)
            {
                return true;
        	}
            else
            {
                // Invalidate then reload, in that order, so the in-memory workflow is read back
                // after a cancel.
                workflow.invalidate();
                workflow.loadContent();
                return false;
            }
        }
        else
        {
            String title =  "";
            String header = _local.getResourceString("WORKFLOW_UP_TO_DATE_HEADER");
            String text = _local.getResourceString("WORKFLOW_UP_TO_DATE_TEXT");
            String[] actions = {"Ok"};
            int[] values = {-1};
            DunesDialog2.runInfoDialogDialog(parent, title, header, text, actions, values);
            return false;
        }
    }
    
    public static boolean convertPolicyGenericForVMware(Frame f, final PolicyGeneric policy)
    {
        return convertPolicyGenericForVendor(f,policy, "VMware");
    }    

    public static boolean convertPolicyGenericForMicrosoft(Frame f, final PolicyGeneric policy)
    {
        return convertPolicyGenericForVendor(f,policy, "Microsoft");
    }    

    /**
     * Same flow as the workflow variant: convert, review, and return true on accept; on cancel it
     * invalidates and reloads and returns false, and it returns false when there are no notes.
     */
    public static boolean convertPolicyGenericForVendor(Frame parent, final PolicyGeneric pg, String vendor)
    {
        Properties prop = new Properties();
        prop.setProperty("vendor",vendor);
        ScriptingVersionConverter convertor = new ScriptingVersionConverter_3(prop);

        Collection<ConvertionElement> messages = convertor.convertPolicyGenericToVersion(pg);
        if(messages != null && messages.size() > 0)
        {
            ScriptingConverterDialog dialog =  new ScriptingConverterDialog(parent);
            dialog.setConvertionElements(messages);
            dialog.setSize(640, 480);
            UIUtils.centerWindow(dialog);
            dialog.setVisible(true);
            if(dialog.getResultCode() != -1)
            {
                return true;
        	}
            else
            {
                pg.invalidate();
                pg.loadContent();
                return false;
            }
        }
        else
        {
            String title =  "";
            String header = _local.getResourceString("POLICY_UP_TO_DATE_HEADER");
            String text = _local.getResourceString("POLICY_UP_TO_DATE_TEXT");
            String[] actions = {"Ok"};
            int[] values = {-1};
            DunesDialog2.runInfoDialogDialog(parent, title, header, text, actions, values);
            return false;
        }
    }
    
    public static boolean convertScriptModuleForVMware(Frame f, final ScriptModule sm)
    {
        return convertScriptModuleForVendor(f, sm, "VMware");
    }    

    public static boolean convertScriptModuleForMicrosoft(Frame f, final ScriptModule sm)
    {
        return convertScriptModuleForVendor(f, sm, "Microsoft");
    }    
    
    /**
     * Same flow as the policy variant, with the script module's own up-to-date message keys.
     */
    public static boolean convertScriptModuleForVendor(Frame parent, final ScriptModule sm, String vendor)
    {
        Properties prop = new Properties();
        prop.setProperty("vendor",vendor);
        ScriptingVersionConverter convertor = new ScriptingVersionConverter_3(prop);

        Collection<ConvertionElement> messages = convertor.convertScriptModuleToVersion(sm);
        if(messages != null && messages.size() > 0)
        {
            ScriptingConverterDialog dialog =  new ScriptingConverterDialog(parent);
            dialog.setConvertionElements(messages);
            dialog.setSize(640, 480);
            UIUtils.centerWindow(dialog);
            dialog.setVisible(true);
            if(dialog.getResultCode()!= -1)
            {
                return true;
        	}
            else
            {
                sm.invalidate();
                sm.loadContent();
                return false;
            }
        }
        else
        {
            String title =  "";
            String header = _local.getResourceString("SCRIPT_MODULE_UP_TO_DATE_HEADER");
            String text = _local.getResourceString("SCRIPT_MODULE_UP_TO_DATE_TEXT");
            String[] actions = {"Ok"};
            int[] values = {-1};
            DunesDialog2.runInfoDialogDialog(parent, title, header, text, actions, values);
            return false;
        }
    }    
}
