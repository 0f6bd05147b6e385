/*
 * Presents a policy template category in the viewer: it fills a two-tab inspector with the name,
 * description and access rights, and it wires the category's toolbar, popup and selection menus to
 * actions. Those actions create or import templates, add, move and delete subcategories,
 * synchronize the templates underneath, and list locally modified ones. Each action reads the
 * category through getPolicyTemplateCategory(), calls the client factory, mutates the cached
 * parent or child collections locally, then notifies the viewer pane so the tree refreshes.
 * validateActions enables the actions from the user's edit and admin rights. initialize must run
 * before any method that touches tfName, taDescription or tabInspector.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ProblemMessage;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.VCOTextComponent;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.MenuHelper;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.chooser.ViewerViewChooser;
import ch.dunes.gui.viewer.chooser.ViewerViewChooserAdaptor;
import ch.dunes.io.FileHelper;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.PolicyTemplateCategoryHelper;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.dunes.xml.XmlPolicyContentReader;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.Localizator;
import ch.dunes.util.URI;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.app.synch.SynchronizerHelper;
import ch.dunes.vso.app.util.LocallyModifiedDialog;
import ch.dunes.vso.app.util.PolicyFileManager;
import ch.dunes.vso.app.util.PolicyTemplateFileFilter;
import ch.dunes.vso.app.views.PolicyTemplateView;
import ch.dunes.vso.list.GenericListPanel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Controller for <code>PolicyTemplateCategory</code> objects.
 * </p>
 * This class provides an inspector and a context menu for the PolicyTemplateCategory object. <br>
 *
 */
public class Controller_PolicyTemplateCategory extends AccessRightsOwnerController {

	/**
	 * A tabbed pane to add tabs to
	 */
	private JTabbedPane tabInspector;
	
	/** 
	 *Text field allowing to display and modify the category's name
	 */
	private VCOTextComponent tfName;
	
	/**
	 * Text field allowing to display and modify the category's description
	 */
	private VCOTextComponent taDescription;

	/**  
	 * context sensitive menu
	 */
	private JPopupMenu popupMenu;
	
	/** The controller's tool bar
	 */
	private JToolBar toolBar;
	
	/**
	 * Selection menu items, built on first call of getSelectionMenuItems and then reused.
	 */
	private JComponent[] menuItems;

	
	 /**    
	 * Creates a new <code>Controller_PolicyTemplateCategory</code> controller using the specified
	 * localisation and action map.
	 * @param local thelocalizator  
	 * @param map the action map  
     */
	public Controller_PolicyTemplateCategory(Localizator local, ActionMap map) {
        // The action fields below are built by instance initializers, which Java runs after this
        // superclass constructor call and before the rest of this body.
        super(local,map);
	}
	
	 
	
	 /**
	 * Initialize the controller's UI, the text fields and the tabbed
	 * pane. 
	 * */
	public void initialize() {
		tabInspector     = UIUtils.getTabbedPane();
		tabInspector.setBackground(VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND);
		tabInspector.setOpaque(false);
		tabInspector.setBorder(null);
		
		// Tabs are indexed in the order they are added, so the general tab is 0 and access rights
		// is 1; setTabComponentAt must use those same indices.
		tabInspector.add(getResourceString("GENERAL_TAB"), createGeneralPanel());
		tabInspector.setTabComponentAt(0, UIUtils.createInspectorTabTitle(getResourceString("GENERAL_TAB")));
		
		tabInspector.add(getResourceString("ACCESS_RIGHTS_TAB"), getAccessRightsEditor());
		tabInspector.setTabComponentAt(1, UIUtils.createInspectorTabTitle(getResourceString("ACCESS_RIGHTS_TAB")));
	}
	
	private JPanel createGeneralPanel() {
		
		tfName           = UIUtils.createTextComponent();
		// Only the name field is hooked into validation; doValidateEdition then rejects a blank
		// name.
		triggerValidationFor(tfName.getWrappedComponent());
		
		taDescription    = UIUtils.createTextAreaComponent();
		
		// Creates the two text components that updateFields, updateObject and setEditable later
		// read or write, so this panel must be built before any of them is called.
		return UIUtils.createFolderGeneralPanel(getResourceString("NAME_FIELD"), tfName, getResourceString("DESCRIPTION"), taDescription);
		
	}
	
	public PolicyTemplateCategory getPolicyTemplateCategory()
	{
	    // Casts whatever data object the base controller holds; a non-category data object fails
	    // here with a ClassCastException.
	    return (PolicyTemplateCategory)getDataObject();
	}
    
	@Override
	public JComponent getEditorComponent() {
		return tabInspector;
	}
	

	/**
	 *  Returns the tabInspector component hosted by the controller, which stores the controller's text components
	 *  @return tabInspector
	 */
	public JComponent getInspector()
	{
		return tabInspector;
	}
	
	@Override
	public void startEdition() {
	   // Starting an edit only unlocks the fields; the values shown come from updateFields.
	   setEditable(true);
	}
	
    
	
    public boolean validateContent() {
        // Always passes; the blank-name check lives in doValidateEdition instead.
        return true;
    }
    
	public void doSave()
	{
		PolicyTemplateCategory pol = getPolicyTemplateCategory();
		try
        {
             ((IVSOFactory)pol.getFactory()).updatePolicyTemplateCategory(pol);
             saveAccessRights();
        }
        catch(Exception e)
        {
            getViewerPane().errorHandler(e);
            // cancelEdition here only reverts access rights; text field values already copied into
            // the model by updateObject are not reset.
            cancelEdition();
        }
	}
    
    @Override
    public boolean isEditionAllowed()
    {
		// not allowed if the user cannot edit the category
    	
        PolicyTemplateCategory policyTemplCategory=getPolicyTemplateCategory();
        // Two gates must both pass: the user's edit right on this category, then the availability
        // check for the server update method that doSave calls.
        if (!AccessRightsHelper.canEdit(policyTemplCategory))
        	return false;
		
		return checkIfMethodAllowed("updatePolicyTemplateCategory");
    }

    public void updateFields()
    {
        PolicyTemplateCategory pol = getPolicyTemplateCategory();
        
        // With no category selected the fields keep whatever text they last showed.
        if (pol != null)
        {
            tfName.setText(pol.getName());
            taDescription.setText(pol.getDescription());
        }
    }
    
    public String updateObject(Object modelObject)
    {
        // Copies the field contents into the model object without validating them; always returns
        // null.
        PolicyTemplateCategory pol = (PolicyTemplateCategory)modelObject;
        pol.setName(tfName.getText());
        pol.setDescription(taDescription.getText());
        
        return null;
    }
    
    public JComponent getInitialFocusOwner()
    {
    	return tfName;
    }
    
	@Override
	public void setEditable(boolean flag)
	{
		super.setEditable(flag);
		UIUtils.setComponentState(tfName, flag);
		UIUtils.setComponentState(taDescription, flag);
	}

	/**
	 * Delete action: enabled from allowsDelete in validateActions, and run through deleteThis,
	 * which checks allowsDelete again.
	 */
	protected Action action_deleteThis = new AbstractAction(getResourceString("DELETE_MENU"),UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/delete.png")) {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			deleteThis();
		}
		
		
	};
	
    private void deleteThis()
    {
    	PolicyTemplateCategory pt = getPolicyTemplateCategory();
        
    	Frame f = UIUtils.getParentFrame(tabInspector);
    	// Starts as 1 so an empty category skips the dialog and is deleted directly; only a -1
    	// from the confirmation dialog cancels.
    	int ret = 1;
        
        if (!allowsDelete())
        {
        	return;
        }
        // Confirmation is asked only when the category still holds templates or subcategories,
        // which can happen only when the non-empty deletion preference is on.
        if (pt.getPolicyTemplates().size()>0 || pt.getPolicyTemplateCategorys().size()>0) 
        {
        	//We must ask confirmation
        	ret = DialogHelper.confirmeDelete(f, getResourceString("POLICY_TEMPLATE_CATEGORY"));
        }
        
        if (ret != -1 )
        {
            VSOFactoryClient factory = (VSOFactoryClient)pt.getFactory();
	        try
	        {           
	            factory.deletePolicyTemplateCategory(pt);
	            // Removal is attempted from both the root list and the parent's child list;
	            // removing from a collection that lacks the element leaves it unchanged, so the
	            // same code serves root-level and nested categories.
	            factory.getServerObject().getRootPolicyTemplateCategorys().remove(pt);
	            PolicyTemplateCategory parentCat = pt.getParentPolicyTemplateCategory();
	            if (parentCat != null)
	                parentCat.getPolicyTemplateCategorys().remove(pt);
	            // The viewer selection and any open generic lists are updated only after the
	            // server delete succeeded; on failure the local collections are left untouched.
	            getViewerPane().deleteCurrentSelection();
	            GenericListPanel.notifyObjectDeleted(pt);
	        }
	        catch(Exception e)
	        {
	            getViewerPane().errorHandler(e);
	        }
        }
    }

	public void validateActions() 
	{
		
		PolicyTemplateCategory policyTemplCategory = getPolicyTemplateCategory();
		
		// With no category loaded, every action keeps its previous enabled state.
		if (policyTemplCategory != null )
		{
			boolean isEditionAllowed = isEditionAllowed();
			action_deleteThis.setEnabled(allowsDelete());
			action_newPolicyTemplate.setEnabled(isEditionAllowed);
			// Import needs only the user's edit right, whereas creating, moving, adding and
			// synchronizing also need the server method check inside isEditionAllowed.
			action_importPolicyTemplate.setEnabled(AccessRightsHelper.canEdit(policyTemplCategory));
			action_movePolicyTemplateCategory.setEnabled(isEditionAllowed);
			action_addPolicyTemplateCategory.setEnabled(isEditionAllowed);
			action_synchronize.setEnabled(isEditionAllowed);
			// Editing access rights requires admin rights rather than edit rights.
			action_editAccessRights.setEnabled(AccessRightsHelper.canAdmin(policyTemplCategory));
		}
	}
	
	private boolean allowsDelete()
	{
		boolean deleteIt = false;
		// If the preference is on, non-empty categories may be deleted; otherwise the category
		// must hold no templates and no subcategories. For example, with the preference off and 2
		// templates inside, deleteIt is false and the edit check is skipped.
		if (Application.getDefaultApplication().getBooleanPreference("ALLOWS_DELETE_NON_EMPTY_CATEGORY"))
			deleteIt = true;
		else
		{
	        PolicyTemplateCategory cat = getPolicyTemplateCategory();
	        deleteIt =  (cat.getPolicyTemplates().size() == 0 && cat.getPolicyTemplateCategorys().size() == 0);
		}
		// deletion allowed if edition allowed
		if (deleteIt)
		    deleteIt = isEditionAllowed();
        // true only when both the emptiness rule and isEditionAllowed pass.
        return deleteIt;
	}
	
	@Override
	public void cancelEdition()
	{
		// Only access rights are reverted; name and description are not restored here.
		revertAccessRights();
	}
	
	protected void newPolicyTemplate()
	{
		JFrame frame=(JFrame)UIUtils.getParentFrame(tabInspector);

		 //Get the current category
        PolicyTemplateCategory rootCategory = getPolicyTemplateCategory();
        
        // get the factory
        VSOFactoryClient factory = (VSOFactoryClient)getPolicyTemplateCategory().getFactory();
        
        // A null choice means the user cancelled the name dialog.
        String choice=StringChooser.chooseString(frame,getResourceString("POLICY_TEMPLATE_NAME_TITLE"),
        		                                       getResourceString("NAME_FIELD"),
        		                                       getResourceString("NEW_POLICY_TEMPLATE"));
		if (choice==null)
			return;
        // check if choice already exists
        Collection col = rootCategory.getPolicyTemplates();
        // Duplicate names are checked with exact, case-sensitive equality against the direct
        // templates of this category only; templates in subcategories are not compared.
        Iterator iter = col.iterator();
        while (iter.hasNext()) {
			PolicyTemplate pol = (PolicyTemplate) iter.next();
			if (pol.getName().equals(choice))
			{
				DialogHelper.elementAlreadyExist(frame);
				return;
			}
		}
        
		try        
        {
		    
			// The template is built on the client with a starting version of "0.0.0" and linked to
			// this category before the server insert.
			PolicyTemplate policyTemplate = new PolicyTemplate(null,null);
			policyTemplate.setName(choice);
			policyTemplate.setVersion("0.0.0");
			policyTemplate.setType(0);
		    
		    policyTemplate.setPolicyTemplateCategory(getPolicyTemplateCategory());
		   
		    // The server returns the stored template, which replaces the local one so the
		    // collection and viewer hold the server copy.
		    policyTemplate = factory.insertPolicyTempate(policyTemplate);  
		    
			getPolicyTemplateCategory().getPolicyTemplates().add(policyTemplate);
	        
			getViewerPane().insertObjectInSelection(policyTemplate, true);
			
			// When the preference is set, the newly inserted template, now selected, is opened
			// straight into edit mode in the focused frame.
			if (Application.getDefaultApplication().getBooleanPreference("AUTO_EDIT_NEW_CREATED"))
				Application.getDefaultApplication().getFocusFrame().startEdition();
			
		}
        catch (Exception ex)
        {
        	// On failure the stack trace is printed and no dialog is shown; the category and
        	// viewer stay unchanged because the insert step had not completed.
        	ex.printStackTrace();
        }
	 
	}
    
    public void  importPolicyTemplate()
	{
		
		JFrame frame=(JFrame)UIUtils.getParentFrame(tabInspector);
		// The chooser opens in the folder remembered from the previous import or save.
		String filePath = Application.getDefaultApplication().getPreference("RESOURCE_LAST_SAVE_LOCATION");   
		JFileChooser chooser = new JFileChooser(filePath);
        
        chooser.addChoosableFileFilter(new PolicyTemplateFileFilter());
        
        // Several files may be chosen at once; each is imported independently by the private
        // overload, which reports its own errors.
        chooser.setMultiSelectionEnabled(true);

        int returnVal = chooser.showOpenDialog(frame);

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File[] f = chooser.getSelectedFiles();    
            String fName = null;
            PolicyTemplate pt = null;
            for (int i=0;i<f.length;i++)
            {
                File file = f[i];
                fName = file.getAbsolutePath();
                pt = importPolicyTemplate(fName);
            }
            // The directory of the last selected file is stored as the new default location.
            String dir = FileHelper.getDirectory(fName);
            Application.getDefaultApplication().setPreference("RESOURCE_LAST_SAVE_LOCATION", dir);
        }
	}
	
    private PolicyTemplate importPolicyTemplate(String path)
    {
		JFrame frame=(JFrame)UIUtils.getParentFrame(tabInspector);

        // get the factory
        VSOFactoryClient factory = (VSOFactoryClient)getPolicyTemplateCategory().getFactory();
        
        // The reader is checked for an error state before any file content is read.
        XmlPolicyContentReader reader = new XmlPolicyContentReader();
        
        if (reader.hasError())
        {
            DialogHelper.importFileError(frame,"Not a valid policy template file");
            return null;
        }
        
		try        
        {
			// The file manager yields the template XML, its version history XML and the owner of
			// the file.
			PolicyFileManager fm = new PolicyFileManager(path);
			fm.readContent();
			String xmlContent = fm.getContentAsString();
			String xmlVersionHistory = fm.getVersionHistoryContent();
			
			PolicyTemplate policyTemplate = reader.readFromXml(xmlContent);
            // we have now the user who created the file, put it in policy to obfuscation.
            policyTemplate.getPolicyContent().setObfuscationOwner(fm.getOwner());
		    
		    // The imported template is attached to this category before the server import,
		    // whichever category it had on the server.
		    policyTemplate.setPolicyTemplateCategory(getPolicyTemplateCategory());
		    
		    // check we can import the file
		    boolean doIt = true;
		    PolicyTemplateCategory oldCategory = null;
		    // A non-null id means the template came from a server, so it is looked up there and
		    // its version is compared against the file.
		    if ( policyTemplate.getId() != null)
		    {
		        //the object already exists on the server
		        // check the version of the current object
		        URI uri = URIGenerator.toUri(policyTemplate);
		        
		        PolicyTemplate old = (PolicyTemplate)URIGenerator.fromUri(uri,factory, ConvertorContext.REMOTE_CONTEXT);
                if (old != null) 
                {
                    // refresh from server (the template may leave it for this one)
                    oldCategory = old.getPolicyTemplateCategory();
                    // The category currently holding the server copy is invalidated so it reloads,
                    // and it is remembered so the viewer can refresh it if it differs from this
                    // one.
                    oldCategory.invalidate();
                }
		       // Status 0 asks the user to confirm and shows both versions; -1 means the file is
		       // older than the server copy and aborts the import; any other value imports without
		       // asking.
		       int check = PackageHelper.getImportStatus(factory,uri,policyTemplate.getVersion());
		       if (check == 0 )
		       {

	                //compare the 2 versions
		           String message = "Server version : "+old.getVersion()+"\nFile version : "+policyTemplate.getVersion();
		           int ret = DialogHelper.confirmeImport(frame, message);
		           if ( ret == -1)
	                    doIt = false;
		       }
		       // the imported version is older than the server one
		       else if (check == -1)
		       {
		           DialogHelper.importedVersionSamller(frame);
		           return null;
		       }
            }
		    if (!doIt)
		    	return null;
		    //Create the version history from the file's content
		    VersionHistory vh = VersionHistory.newWithXmlContent(xmlVersionHistory);
		    
		    
		    // The factory import returns the stored template, which replaces the parsed one for
		    // the steps below.
		    policyTemplate = factory.importPolicyTemplate(policyTemplate,policyTemplate.getPolicyContent(), vh, null);	
		    
		    //Replacing the empty VersionHistory with the File's one  
		    if (xmlVersionHistory != null)
		    {
		        // When the file carried a version history, its XML is written into the stored
		        // template's history and sent to the server.
		        policyTemplate.getVersionHistory().setXmlContent(xmlVersionHistory);
		        factory.updateVersionHistory(policyTemplate.getVersionHistory());
		    }
		    // The contains check keeps a template that is re-imported into the same category from
		    // being listed twice.
		    if (!getPolicyTemplateCategory().getPolicyTemplates().contains(policyTemplate))
		    {
		    	getPolicyTemplateCategory().getPolicyTemplates().add(policyTemplate);
		    	policyTemplate.setPolicyTemplateCategory(getPolicyTemplateCategory());
		    }
		    
		    //Let the view updates itself
			policyTemplate.invalidate();
			// Refreshes this category and, when the template came from another category, that one
			// too; the imported template then becomes the selection.
			getViewerPane().didModifyObject(getPolicyTemplateCategory());
			if (oldCategory != null && !oldCategory.equals(getPolicyTemplateCategory()))
				getViewerPane().didModifyObject(oldCategory);
			ViewerSelection sel = new ViewerSelection(null,null,policyTemplate,null);
			getViewerPane().setSelection(sel);
			//return it
		    return policyTemplate;
		}
        catch (Exception e)
        {
        	// Any read, parse or server failure is shown through the viewer's error handler and
        	// null is returned.
        	getViewerPane().errorHandler(e);
        	return null;
        }
    }
    
    private void addPolicyTemplateCategory()
    {
		Frame f = UIUtils.getParentFrame(tabInspector);
    	// A null choice means the name dialog was cancelled.
    	String choice = StringChooser.chooseString(f,getResourceString("CATEGORY_NAME_TITLE"),
		                                       getResourceString("NAME_FIELD"),
		                                       getResourceString("NEW_CATEGORY"));
		if (choice==null)
			return;
		
		// check if choice already exists
		PolicyTemplateCategory currentCategory = getPolicyTemplateCategory();
		// Duplicate names are checked with exact equality against the direct subcategories only.
		Collection col = currentCategory.getPolicyTemplateCategorys();

        Iterator iter = col.iterator();
        while (iter.hasNext()) {
			PolicyTemplateCategory ptc = (PolicyTemplateCategory) iter.next();
			if (ptc.getName().equals(choice))
			{
				DialogHelper.elementAlreadyExist(f);
				return;
			}
		}
        // get the factory
        VSOFactoryClient factory = (VSOFactoryClient)currentCategory.getFactory();
        // create a new category on client side
        PolicyTemplateCategory newCategory = new PolicyTemplateCategory(factory,null);
        // The new category is created on the client with this category as its parent, then
        // inserted on the server, and the returned object replaces it.
        newCategory.setParentPolicyTemplateCategory(currentCategory);
        newCategory.setName(choice);
        try {
            // insert on server
            newCategory = factory.insertPolicyTemplateCategory(newCategory);
            // add it to the parent if not already present
			if (!currentCategory.getPolicyTemplateCategorys().contains(newCategory))
				currentCategory.getPolicyTemplateCategorys().add(newCategory);
            // select the new category in the viewer
			getViewerPane().insertObjectInSelection(newCategory, true);
		} catch (Exception e) {
			// On failure nothing is added locally and the error is shown.
			getViewerPane().errorHandler(e);
		}
    }
    
	/**
	 * action for adding a new policyTemplate Category
	 * **/
	protected Action action_addPolicyTemplateCategory = new AbstractAction(getResourceString("ADD_POLICY_TEMPLATE_CATEGORY"),UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/createFolder16X16.png")) {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			addPolicyTemplateCategory();
		}
	};
    
    /**
     * Decides whether moving may be placed under target, where a null target means the root level.
     * It rejects moving onto itself, re-rooting a root-level category, moving onto its current
     * parent, and moving under its own descendant; otherwise the user needs edit rights on the
     * target.
     */
    private boolean canBeMoved(PolicyTemplateCategory moving, PolicyTemplateCategory target)
    {
    	
        // the moving category cannot be moved on itself
        if(moving == target)
            return false;
        // A root-level category cannot be moved to the root level again.
        if (target == null && moving.getParentPolicyTemplateCategory() == null)
            return false;
        // Any nested category may move to the root level; this returns before any rights check.
        if (target == null)
            return true;
    	
        if (target.getPolicyTemplateCategorys().contains(moving))
            return false;

        // The overload is called with target first, so it searches the whole subtree of moving for
        // target. Example: A has child C and C has child B; moving A under B walks C, then C's
        // children, finds B, and refuses.
        if (!canBeMoved(target,moving.getPolicyTemplateCategorys()))
            return false;
        
        if (target == null)
        {
	        VSOFactoryClient factory = (VSOFactoryClient)moving.getFactory();
	        ServerDunesObject root = null;
	        try
	        {
	        	root = factory.getServerObject();
	        }
	        catch(Exception e){}
            if (root != null) {	
            	return AccessRightsHelper.canEdit(root);        	
            }
            else
                return false;
        }
        else
            return AccessRightsHelper.canEdit(target);
    }
    
    /**
     * Depth-first walk of categories and all their descendants; returns false as soon as moving is
     * found by identity, and true for an empty collection.
     */
    private boolean canBeMoved(PolicyTemplateCategory moving, Collection<PolicyTemplateCategory>categories)
    {
        for (PolicyTemplateCategory category : categories) 
        {
            if (category == moving)
                return false;
            if (!canBeMoved(moving, category.getPolicyTemplateCategorys()))
                return false;
        }
        return true;
    }
    
    private void movePolicyTemplateCategory()
    {
        PolicyTemplateCategory movingCategory = getPolicyTemplateCategory();
        
        // The chooser dialog is parented on whichever window has focus, not on the inspector's
        // frame.
        Window win =FocusManager.getCurrentManager().getFocusedWindow();
        
        VSOFactoryClient factory = (VSOFactoryClient)movingCategory.getFactory();
        
        // Captured before the move, so the old location can be refreshed and made unselectable in
        // the chooser.
        PolicyTemplateCategory oldParent = movingCategory.getParentPolicyTemplateCategory();
        
        try
        {
            //create the tree
            ServerDunesObject root = factory.getServerObject();
            ViewerView view = PolicyTemplateView.createChooserView(root);
            
            ViewerViewChooserAdaptor adaptor = new ViewerViewChooserAdaptor()
            {
                // Categories other than the current parent are selectable if the user can edit
                // them; the server root is selectable if editable; every other node is rejected.
                public  boolean  isSelectable(ViewerViewChooser chooser, Object  object) 
                {
                    if (object instanceof PolicyTemplateCategory)
                    {
                        PolicyTemplateCategory cat = (PolicyTemplateCategory)object;
                        if (cat != oldParent) // the current parent is non selectable
                            return AccessRightsHelper.canEdit(cat);
                    }
                    else if (object instanceof ServerDunesObject)
                    {
                    	ServerDunesObject sdo = (ServerDunesObject)object;
                        return AccessRightsHelper.canEdit(sdo);
                    }
                    return false; 
                }
            };
            
            // A null result means the user cancelled the chooser.
            Object result = ViewerViewChooser.showChooser(win,view, adaptor, oldParent);
            if (result == null)
                /* cancelled*/
                return;
            
            PolicyTemplateCategory targetCategory = null;
            
            // Choosing the server root leaves targetCategory null, which means a move to the root
            // level.
            if (result instanceof PolicyTemplateCategory)
            {
                targetCategory = (PolicyTemplateCategory)result;
            }
            // check we can move this on this
            
            if (canBeMoved(movingCategory,targetCategory))
            {
                // The category is taken out of its old parent's child list, or out of the root
                // list when it had no parent, before the new parent is set.
                if (movingCategory.getParentPolicyTemplateCategory() != null)
                    movingCategory.getParentPolicyTemplateCategory().getPolicyTemplateCategorys().remove(movingCategory);
                else
                    factory.getServerObject().getRootPolicyTemplateCategorys().remove(movingCategory);
                movingCategory.setParentPolicyTemplateCategory(targetCategory);
                // store the new parent on the server
        	    factory.updatePolicyTemplateCategory(movingCategory);

        	    // The new location is invalidated so it reloads its children from the server.
        	    if (targetCategory!=null)
        	    	targetCategory.invalidate();
        	    else
        	    	factory.getServerObject().invalidate();
        	    	
        	    		                
                // Refreshes the old parent and the target when the category had a parent; for a
                // category that was at the root level, refreshes the root instead.
                if (oldParent != null)
                {
                	getViewerPane().didModifyObject(oldParent);
        	        getViewerPane().didModifyObject(targetCategory);    
                }
            	else
        	        getViewerPane().didModifyObject(root);
        	    
                // The moved category is reselected so the viewer shows it at its new place.
                ViewerSelection sel = new ViewerSelection(null,null,movingCategory,null);


                getViewerPane().setSelection(sel);
                return;    
            }
            else
            {
                // Any rule in canBeMoved that fails leads to this one generic message.
                DialogHelper.notAllowed(win, getResourceString("CATEGORY_CANNOT_BE_MOVED"));
                return ;
            }
        }
        catch(Exception e)
        {
            getViewerPane().errorHandler(e);
        }
    }
    
    /**
     * Creates a new empty template in this category; shown in the toolbar, the popup and the
     * selection menu.
     */
    protected Action action_newPolicyTemplate = new AbstractAction(getResourceString("ADD_POLICY_TEMPLATE"),UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/Policy-template16x.png")) {

    	private static final long serialVersionUID = 1L;

    	@Override
    	public void actionPerformed(ActionEvent e) {
			newPolicyTemplate();
		}
	};
    
    /**
     * Imports one or more template files into this category.
     */
    protected Action action_importPolicyTemplate = new AbstractAction(getResourceString("IMPORT_POLICY_TEMPLATE"),UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/import-in-vco16x.png")) {

    	private static final long serialVersionUID = 1L;

    	@Override
    	public void actionPerformed(ActionEvent e) {
			importPolicyTemplate();
		}
	};
	
    /**
     * action for moving a policyTemplate Category
     * **/
    protected Action action_movePolicyTemplateCategory = new AbstractAction(getResourceString("MOVE_POLICY_TEMPLATE_CATEGORY"),UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/Move-object16x.png")) {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
		    movePolicyTemplateCategory();
        }
    };
    
	public ViewerControllerContext getSelectionContext() {
		// This controller keeps no selection context: it always returns null, and
		// setSelectedContext ignores its argument.
		return null;
	}

	public void setSelectedContext(ViewerControllerContext context) {
	}

	@Override
	public JToolBar getToolBar() 
	{
		// Built once; the edit button is added only if an edit action exists at that first call.
		if (toolBar == null)
		{
			toolBar = UIUtils.createToolBar();
			toolBar.add(createToolBarButton(action_importPolicyTemplate));
			toolBar.add(createToolBarButton(action_newPolicyTemplate));
			if (getEditAction() != null)
				toolBar.add(createToolBarButton(getEditAction()));
		}
		return toolBar;
	}

	public JPopupMenu getPopupMenu()
	{
		if (popupMenu == null)
		{
			// Built once, so the system property below is read only at the first call;
			// Boolean.getBoolean is true only when the property's value is "true", ignoring case.
			popupMenu = UIUtils.getContextualMenu();
			popupMenu.add(UIUtils.getMenuItem(action_newPolicyTemplate,null));
			popupMenu.add(UIUtils.getMenuItem(action_importPolicyTemplate,null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_addPolicyTemplateCategory,null));
			popupMenu.add(UIUtils.getMenuItem(action_movePolicyTemplateCategory,null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_deleteThis,null));
			popupMenu.add(UIUtils.getMenuSeparator());
			popupMenu.add(UIUtils.getMenuItem(action_synchronize,null));
			popupMenu.add(UIUtils.getMenuSeparator());
			if (Boolean.getBoolean("com.vmware.vmo.islocallymodified"))
			{
				popupMenu.add(UIUtils.getMenuItem(action_showLocallyModified,null));
				popupMenu.add(UIUtils.getMenuSeparator());
			}
			popupMenu.add(UIUtils.getMenuItem(action_editAccessRights,null));
			popupMenu.add(UIUtils.getMenuItem(getEditAction(),null));
		}
        return popupMenu;    
	}
    /**
     * Synchronizes every template in this category and in all its subcategories; the categories
     * themselves are not added as elements.
     */
    protected Action action_synchronize = new AbstractAction(getResourceString("SYNCHRONIZE_MENU"),UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/synchronize.png")) {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
            Collection<IPackageable> elements = new Vector<IPackageable>();
            addCategory(elements, getPolicyTemplateCategory());
            SynchronizerHelper.synchronizeElements(getViewerPane(), elements,(IVSOFactoryClient)getPolicyTemplateCategory().getFactory());
		}
		
		// Recursive, depth-first. Example: a category with 2 templates and one subcategory holding
		// 1 template yields 3 elements.
		public void addCategory(Collection<IPackageable> elements, PolicyTemplateCategory cat)
		{
			elements.addAll(cat.getPolicyTemplates());
			Collection<PolicyTemplateCategory> subs = cat.getPolicyTemplateCategorys();
			for(PolicyTemplateCategory cat2 : subs)
				addCategory(elements, cat2);
		}
    };
    
    protected Action action_showLocallyModified = new AbstractAction(getResourceString("SHOW_LOCALLY_MODIFIED"),UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/buttons/showLocallyModified_16x16.png")) {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
            // Gathers every template under this category, keeps only the locally modified ones,
            // and shows them in a dialog.
            Collection<PolicyTemplate> allElements = PolicyTemplateCategoryHelper.getAllPolicyTemplatesOfCategory(getPolicyTemplateCategory());
            Collection<IVersionable> locallyModifiedElements = VersionableHelper.getLocallyModifiedElements(allElements);
            new LocallyModifiedDialog(locallyModifiedElements);
		}
    };
    
	
	@Override
	public JComponent[] getSelectionMenuItems() 
    {
		// Built once. The two arrays differ only in the locally modified entry and its separator,
		// chosen by the same system property as the popup; "sep" entries become separators.
		if (menuItems == null)
		{
			if (Boolean.getBoolean("com.vmware.vmo.islocallymodified"))
			{
				menuItems = MenuHelper.createMenuItems(
		                new Object[] {  
		                                action_newPolicyTemplate,
		                                action_importPolicyTemplate,
		                                "sep",
		                                action_addPolicyTemplateCategory,
		                                action_movePolicyTemplateCategory,
		                				"sep",
		                                action_deleteThis,
		                                "sep",
		                                action_synchronize,
		                                "sep",
		                                action_showLocallyModified,
		                                "sep",
		                                action_editAccessRights,
		                                getEditAction()
		                });
			}
			else
			{
				menuItems = MenuHelper.createMenuItems(
		                new Object[] {  
		                                action_newPolicyTemplate,
		                                action_importPolicyTemplate,
		                                "sep",
		                                action_addPolicyTemplateCategory,
		                                action_movePolicyTemplateCategory,
		                				"sep",
		                                action_deleteThis,
		                                "sep",
		                                action_synchronize,
		                                "sep",
		                                action_editAccessRights,
		                                getEditAction()
		                });
			}
		}
		return menuItems;
    }

	protected void doValidateEdition(List<ProblemMessage> messages) 
    {
		// isBlank treats null, empty and whitespace-only names alike, so a name of three spaces is
		// rejected.
		if (StringUtils.isBlank(tfName.getText()))
			messages.add(new ProblemMessage(getResourceString("TEMPLATE_CATEGORY_NAME_IS_EMPTY")));
	}
}
