/*
 * Maps figure classes to editor panels and picks one for a given figure. Every editor is built
 * once in the constructor and reused for all figures of its type. Lookup tries the exact class,
 * then any registered supertype, then the default editor. The empty, multi and encrypted editors
 * are handed out through their own getters.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.workflow.editor.palette.PaletteContext;

import com.vmware.o11n.workflow.schemadesigner.figures.CustomConditionFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.DecisionActivityFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.DefaultErrorHandlerFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.EndFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.GenericConditionFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.SwitchFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemForeachFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemInputFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemSubElementsFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemWaitingEventFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemWaitingTimerFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowLinkFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;

import java.util.HashMap;

public class EditorItemFactory {
	
	/**
	 * One shared editor instance per figure class, so a single panel serves every figure of that
	 * class.
	 */
	private HashMap<Class<? extends Figure>, EditorItem> componentsTable;
	private EditorItem defaultComponent;
	/**
	 * These three are static but assigned on every construction, so the most recently built
	 * factory's instances are the ones every factory returns; defaultComponent stays per instance.
	 */
	private static EditorItem emptyComponent;
	private static EditorItem multiComponent;
	private static EditorItem encryptedEditor;
	
	public EditorItemFactory() {
		componentsTable = new HashMap<Class<? extends Figure>, EditorItem>();
		initialize();
	}
	
	private void initialize() {
		defaultComponent = new EIDefault();
		emptyComponent = new EIEmpty();
		multiComponent = new EIMulti();
		encryptedEditor = new EIEncrypted();
		
		componentsTable.put(TaskFigure.class, new EITaskFigure());
		
		componentsTable.put(SwitchFigure.class, new EISwitchFigure());
		componentsTable.put(GenericConditionFigure.class, 
				new EIGenericConditionFigure());
		componentsTable.put(CustomConditionFigure.class, 
				new EICustomConditionFigure());
		componentsTable.put(DecisionActivityFigure.class, 
				new EIDecisionActivityFigure());
		
		componentsTable.put(ItemLink.class, new EIItemLink());
		
		componentsTable.put(StartFigure.class, new EIStart());
		// The end statuses are read from the PaletteContext registry once, when the factory is
		// built.
		componentsTable.put(EndFigure.class, 
				new EIEnd(
						PaletteContext.getInstance()
							.getPaletteElementRegistry()
							.getEndStatuses()));
		componentsTable.put(WorkflowLinkFigure.class, 
				new EIWorkflowLinkFigure());
		componentsTable.put(WorkflowItemForeachFigure.class, 
				new EIWorkflowForeachFigure());
		componentsTable.put(WorkflowItemSubElementsFigure.class, 
				new EIWorkflowItemSubElementsFigure());
		
		componentsTable.put(WorkflowItemInputFigure.class, 
				new EIInput());
		
		componentsTable.put(WorkflowNoteFigure.class, new EINote());
		componentsTable.put(WorkflowItemWaitingTimerFigure.class, 
				new EIWaitingTimer());
		componentsTable.put(WorkflowItemWaitingEventFigure.class, 
				new EIWaitingEvent());
		componentsTable.put(DefaultErrorHandlerFigure.class, 
				new EIGlobalErrorHandler());
	}
	
	public EditorItem getMultiEditor() {
		return multiComponent;
	}

	public EditorItem getEmptyEditor() {
		return emptyComponent;
	}

	public EditorItem getEncryptedEditor() {
		return encryptedEditor;
	}
	
	public EditorItem getEditorForObject(Object o) {
		// A null argument throws NullPointerException here.
		EditorItem item = componentsTable.get(o.getClass());
		if ( item != null)
		{
			return item; 
		}

		// no exact match: use the editor of a registered supertype
		for (Class<? extends Figure> clazz: componentsTable.keySet()) {
			// HashMap iteration order is unspecified, so when several registered types match,
			// which editor wins is not fixed. A class extending TaskFigure with no entry of its
			// own gets the EITaskFigure instance, provided no other key matches.
			if (clazz.isAssignableFrom(o.getClass())) {
				return componentsTable.get(clazz);
			}
		}
			
		// Reached only when neither an exact nor a supertype match exists.
		return defaultComponent;
	}

}
