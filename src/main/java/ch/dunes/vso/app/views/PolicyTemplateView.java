/*
 * Describes a tree of policy templates rooted at one server object: a null source yields the
 * server, the server yields its root categories, and each category yields its subcategories
 * followed by its templates. createViewerView registers a controller for each node type on a view
 * tied to a pane, while createChooserView builds a view with no pane and no controllers, so
 * contextual menus there come back null. Titles mark locally modified templates with a trailing "
 * *", and a category's leaf status is decided by asking the server's factory for its child count.
 */
package ch.dunes.vso.app.views;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.viewer.ViewerComparisonAdaptor;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.tree.ViewerViewTree;
import ch.dunes.gui.viewer.tree.ViewerViewTreeAdapter;
import ch.dunes.gui.viewer.tree.ViewerViewTreePath;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.VersionableHelper;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.controller.Controller_PolicyTemplate;
import ch.dunes.vso.app.controller.Controller_PolicyTemplateCategory;
import ch.dunes.vso.app.controller.Controller_Root_PolicyTemplate;
import ch.dunes.vso.app.finder.FinderListPanel;
import ch.dunes.vso.state.WorkflowStateHelper;

import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class PolicyTemplateView implements ViewerViewTreeAdapter {
	/**
	 * Loaded through PackageViewerView's class loader from the same resource path, so both views
	 * read the same bundle.
	 */
	private static Localizator _localizator = new Localizator(PackageViewerView.class.getClassLoader(),
			"ch/dunes/vso/app/resources/VSO");
	private static Icon _viewIconBig = UIUtils.getIconImage(FinderListPanel.class,
			"/ch/dunes/gui/graphics/icons/policyTemplates_32x32.png");
	private static Icon _viewIconSmall = UIUtils.getIconImage(FinderListPanel.class,
			"/ch/dunes/gui/graphics/icons/Policy-template24x.png");

	private static Icon _serverIcon = UIUtils.getIconImage(FinderListPanel.class,
			"/ch/dunes/gui/graphics/icons/vmoTreeRoot_16x16.png");
	private static Icon icon_policyTemplateGroup = UIUtils.getIconImage(FinderListPanel.class,
			"/ch/dunes/gui/graphics/ui/icons/folder-closed.png");
	private static Icon icon_policyTemplate = UIUtils.getIconImage(FinderListPanel.class,
			"/ch/dunes/gui/graphics/icons/Policy-template16x.png");

	private ViewerPane viewerPane;
	private ServerDunesObject serverObject;

	public static ViewerViewTree createViewerView(ViewerPane viewerPane, Object root) {

		ViewerViewTree view = new ViewerViewTree("policytemplate", _localizator, new PolicyTemplateView(viewerPane, root));
		view.setIcon(_viewIconBig);
		view.setSmallIcon(_viewIconSmall);
		view.registerController(PolicyTemplateCategory.class, new Controller_PolicyTemplateCategory(_localizator, viewerPane
				.getActionMap()));
		view.registerController(PolicyTemplate.class,
				new Controller_PolicyTemplate(_localizator, viewerPane.getActionMap()));

		view.registerController(ServerDunesObject.class, new Controller_Root_PolicyTemplate(_localizator, viewerPane
				.getActionMap()));

		// Returns 1 for model objects with equal ids, -1 for differing ids, and 0 when either side
		// is not an IModelObject.
		view.setViewerComparisonAdaptor(new ViewerComparisonAdaptor() {

			public int isSameObject(Object a, Object b) {

				if (a instanceof IModelObject && b instanceof IModelObject) {
					IModelObject frA = (IModelObject) a;
					IModelObject frB = (IModelObject) b;
					return ObjectCompare.equals(frA.getId(), frB.getId()) ? 1
							: -1;
				}
				return 0;
			}

		});

		return view;
	}

	/**
	 * Builds a view with a null pane and no registered controllers; it keeps the same id-based
	 * comparison as createViewerView.
	 */
	public static ViewerView createChooserView(ServerDunesObject root) {
		ViewerViewTree view = new ViewerViewTree("policytemplate", _localizator, new PolicyTemplateView(root));
		view.setIcon(_viewIconBig);
		view.setSmallIcon(_viewIconSmall);
		view.setViewerComparisonAdaptor(new ViewerComparisonAdaptor() {
			public int isSameObject(Object a, Object b) {
				if (a instanceof IModelObject && b instanceof IModelObject) {
					IModelObject frA = (IModelObject) a;
					IModelObject frB = (IModelObject) b;

					return ObjectCompare.equals(frA.getId(), frB.getId()) ? 1
							: -1;
				}
				return 0;
			}

		});
		return view;
	}

	/**
	 * A root that is not a ServerDunesObject, null included, is rejected with
	 * IllegalArgumentException.
	 */
	private PolicyTemplateView(ViewerPane viewerPane, Object rootObject) {

		this.viewerPane = viewerPane;
		if (rootObject instanceof ServerDunesObject) {
			this.serverObject = (ServerDunesObject) rootObject;
		} else
			throw new IllegalArgumentException("root object must be of class : " + ServerDunesObject.class);
	}

	/**
	 * Passes a null pane; the check on the root object still applies.
	 */
	private PolicyTemplateView(Object rootObject) {
		this(null, rootObject);
	}

	@Override
	public List getChildren(Object source) {
		if (source instanceof ServerDunesObject) {
			return new Vector<PolicyTemplateCategory>(((ServerDunesObject) source).getRootPolicyTemplateCategorys());
		} else if (source instanceof PolicyTemplateCategory) {
			// Subcategories are added before templates, so folders come first under each category.
			Vector result = new Vector();
			result.addAll(((PolicyTemplateCategory)source).getPolicyTemplateCategorys());
			result.addAll(((PolicyTemplateCategory)source).getPolicyTemplates());
			return result;
		}	else if (source == null) {
			// A null source asks for the top level, which is a one-element list holding this
			// adapter's own server object.
			Vector v = new Vector(1);
			v.add(this.serverObject);
			return v;
		} else {
			// Templates and any other type give null rather than an empty list.
			return null;
		}
	}

	public String getTitle(Object source) {
		if (source instanceof ServerDunesObject) {
			return ((ServerDunesObject) source).getDisplayName();
		} else if (source instanceof PolicyTemplate && VersionableHelper.isLocallyModified((PolicyTemplate) source)) {
			return ModelObjectInfo.getSharedInfo().getDisplayableName(source) + " *";
		} else {
			return ModelObjectInfo.getSharedInfo().getDisplayableName(source);
		}
	}

	public Icon getIcon(Object source) {
		// Workflows are tested first and get a state-based icon from WorkflowStateHelper with the
		// flag false.
		if (source instanceof Workflow) {
			return WorkflowStateHelper.getIcon((Workflow) source, false);
		} else if (source instanceof PolicyTemplateCategory) {
			return icon_policyTemplateGroup;
		} else if (source instanceof PolicyTemplate) {
			return icon_policyTemplate;
		} else if (source instanceof ServerDunesObject) {
			return _serverIcon;
		} else {
			return null;
		}
	}

	public boolean isLeaf(Object source) {
		if (source instanceof PolicyTemplate) {
			return true;
		}
		else if (source instanceof PolicyTemplateCategory) {
			try {
				// A category is a leaf only when this adapter's server factory reports zero
				// children for it.
				return ((IVSOFactory) serverObject.getFactory()).getChildsCountForPolicyTemplateCategory((PolicyTemplateCategory) source) == 0;
			} catch (Exception e) {
				// A failed count is treated as having children, so the category is shown as
				// non-leaf.
				return false;
			}
		} else {
			// The server root and every other type are never leaves.
			return false;
		}
	}

	public void invalidateChildData(Object parent) {
	}

	public JPopupMenu getContextualMenu(Object source) {
		// Chooser views have no pane, so they return no menu.
		if (viewerPane != null) {
			return viewerPane.getContextualMenuForObject(source);
		} else {
			return null;
		}
	}

	public JComponent[] getViewerMenuItems() {
		return null;
	}

	public JToolBar getViewerToolBar() {
		return null;
	}

	public boolean shouldLoadNodeOnSelect(ViewerViewTree.LocalNode node) {
		return true;
	}

	public ViewerViewTreePath dataPathForObject(Object object) {
		// The path is delegated entirely to DataPathHelper, and a null result is passed back
		// unchanged.
		ViewerViewTreePath path = DataPathHelper.dataPathForObject(object);
		return path != null ? path : null;
	}

}
