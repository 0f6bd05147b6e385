/*
 * Two viewer actions for inspecting what an object relates to: one opens the application's finder
 * dialog on a reference search, the other computes the sub-elements an object uses inside a
 * progress dialog and lists them, letting the user jump to one of them in the viewer.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.ApplicationFrame;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.model.IModelObject;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.app.views.VSOViewerHelper;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.PackageableListPanel;

import java.util.Collection;

import javax.swing.JFrame;

public class Action_DisplayReferences {

	public static void displayReferencePanel(ApplicationFrame frame, IModelObject object) {
		VSOApplicationFrame appFrame = (VSOApplicationFrame) frame;
		appFrame.getFinderDialog()
				.show("ReferenceSearch", object);
	}

	public static void displaySubElements(ViewerPane viewerPane, DunesObject object) {

		// Copied into a final local so the anonymous Processable can capture it.
		final DunesObject obj = object;
		Collection subs = null;
		try {
			Processable process = new Processable() {
				@Override
                public Object execute() throws Exception {
					return PackageHelper.findUsedSubElement(obj);
				}
			};
			JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);
			subs = (Collection) ProcessDialog.executeProcess(frame, process,
					viewerPane.getResourceString("FINDING_SUB_ELEMENT_TITLE"),
					viewerPane.getResourceString("FINDING_SUB_ELEMENT_TEXT"));
		} catch (InterruptedException e) {
			// An interrupted search ends the action quietly, without going through the error
			// handler.
			return;
		} catch (Exception e) {
			viewerPane.errorHandler(e);
			return;
		}

		if (subs != null) {
			final PackageableListPanel listPanel = new PackageableListPanel();
			final String goTo = viewerPane.getResourceString("GO_TO");
			listPanel.addListPanelListener(new ListPanelListener() {
				@Override
				public void listPanelSelectionChanged(ListPanelEvent e) {
				}

				@Override
				public void listPanelDidSelect(ListPanelEvent e) {
					listPanel.disposeInDialog(goTo);
				}
			});
			listPanel.setElements(subs);
			String actions[] = new String[] { viewerPane.getResourceString("CLOSE"), goTo };
			String ret = listPanel.showInDialog(viewerPane, viewerPane.getResourceString("SUB_ELEMENTS_DISPLAY"),
					actions);
			// Any other result, such as CLOSE, leaves the viewer selection unchanged.
			if (goTo.equals(ret)) {
				Object obj1 = listPanel.getSelectedElement();
				VSOViewerHelper.setSelectedObject(viewerPane, obj1);
			}
		}
	}

}
