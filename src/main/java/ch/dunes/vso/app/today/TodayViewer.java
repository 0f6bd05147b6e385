/*
 * Builds the Today summary panel: a column of link buttons showing counts of tasks, workflow
 * inputs, started policies, running workflow tokens and packages. Clicking a button asks the
 * viewer pane to switch to a matching selection. Instances come from createViewerView, which
 * builds the panel in the constructor and only then stores the root object, so the counts are
 * filled in later by refreshView. refreshView reads every count from the root object and its
 * factory client, and activation, invalidation and modification of the root all lead into it.
 */
package ch.dunes.vso.app.today;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.ApplicationSettings;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.plaf.VMOLightPanelUI;
import ch.dunes.gui.viewer.ViewIconLabel;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.viewer.ViewerView;
import ch.dunes.gui.viewer.ViewerViewHelper;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.util.ObjectCompare;
import ch.dunes.vso.app.controller.Controller_Root_Today;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Today viewer panel.
 */
public class TodayViewer extends ViewerView  implements ActionListener {
	/**
	 * viewer name key
	 */
	public static final String TODAY_VIEWER_NAME = "today";
	private final static Logger LOGGER = LoggerFactory.getLogger(ViewerView.class);
	/**
	 * Passed to the superclass and used by formatInformation to look up the count patterns.
	 */
	private static Localizator _localizator = new Localizator(TodayViewer.class.getClassLoader(),"ch/dunes/vso/app/today/TodayPanel");
	/**
	 * Second bundle, handed only to the root controller registered in initialize.
	 */
	private static Localizator _localizatorVSO = new Localizator(TodayViewer.class.getClassLoader(),"ch/dunes/vso/app/resources/VSO");
	private static Icon _iconTodayBig = UIUtils.getIconImage(TodayViewer.class, "/ch/dunes/gui/graphics/icons/home.png");
	/**
	 * The same home icon run through getImageFittingSize with 24, used as the small icon.
	 */
	private static Icon _iconTodaySmall = new ImageIcon(UIUtils.getImageFittingSize(UIUtils.getIconImage(TodayViewer.class, "/ch/dunes/gui/graphics/icons/home.png").getImage(), 24));
	/**
	 * Built once in initialize and returned by getComponent; nothing here rebuilds it.
	 */
	private JComponent viewComponent;
	private JPanel centerPanel;
	/**
	 * Link buttons whose texts refreshView rewrites; all are created in createSummaryComponent.
	 */
	private JButton taskCountLabel;
	private JButton inputCountLabel;
	private JButton runningPolicyCountLabel;
	private JButton runningWorkflowCountLabel;
	private JButton packagesCountLabel;
	
	private ViewerPane viewerPane;
	
	/**
	 * Set only through createViewerView after construction; it is null until then, which activated
	 * checks before refreshing.
	 */
	private ServerDunesObject rootObject;
	private JLabel nameLabel;
	private JMenuItem[] menuItems;
	
	/**
	 * constructor
	 */
	public TodayViewer(ViewerPane viewerPane) {
		super(TODAY_VIEWER_NAME, _localizator);
		this.viewerPane = viewerPane;
		this.setIcon(_iconTodayBig);
		this.setSmallIcon(_iconTodaySmall);
		// Must run after setIcon, because the header built here takes its icon from getIcon;
		// rootObject is still null at this point.
		this.initialize();	
	}
	
	private void initialize() {
		// ServerDunesObject selections are handled by a Controller_Root_Today that shares this
		// viewer's pane.
		this.registerController(ServerDunesObject.class, new Controller_Root_Today(_localizatorVSO, viewerPane));
		this.viewComponent = this.createSummaryComponent();
	}
	
	protected ServerDunesObject getServerDunesObject() {	
		return rootObject;
	}
	
	/**
	 * Assembles a BorderLayout panel with the button column in the center and, unless perspectives
	 * are in use, a header on top carrying the icon, the title and the user name label; button
	 * texts stay empty until refreshView runs.
	 */
	private JComponent createSummaryComponent() {
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setOpaque(true);		
		topPanel.setBackground(VCOColors.LIGHTGRADIENTBACKGROUND_COLOR1);
		topPanel.setUI(new VMOLightPanelUI());
		centerPanel = new JPanel();	centerPanel.setOpaque(true);
		BoxLayout layout = new BoxLayout(centerPanel,BoxLayout.Y_AXIS);
		centerPanel.setLayout(layout);
		centerPanel.setOpaque(false);
		centerPanel.setBorder(new CompoundBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGray50),
												 new EmptyBorder(10, 6, 6, 6)));
		// Each summary action only builds a ViewerSelection and passes it to
		// viewerPane.setSelection.
		taskCountLabel = this.getSummaryButton(new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e){
				ViewerSelection sel = new ViewerSelection("task");
				viewerPane.setSelection(sel);
				
			}
		});
		centerPanel.add(taskCountLabel);
		inputCountLabel = this.getSummaryButton(new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e){
				// Selection with no object, only a controller context naming the inputs tab.
				ViewerControllerContext context = new ViewerControllerContext("tab", "inputs");
				ViewerSelection sel = new ViewerSelection(null, null, null, context);
				viewerPane.setSelection(sel);
			}
		});
		centerPanel.add(inputCountLabel);
		
		runningPolicyCountLabel = this.getSummaryButton(new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e){
				// Unlike the other buttons, this one passes the type name policy and the current
				// root object, with the tab given as index 1.
				ViewerControllerContext context = new ViewerControllerContext("tab", Integer.valueOf(1));
				ViewerSelection sel = new ViewerSelection(null, "policy", getServerDunesObject(), context);
				viewerPane.setSelection(sel);
			}
		});
		centerPanel.add(runningPolicyCountLabel);
		runningWorkflowCountLabel = this.getSummaryButton(new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e){
				ViewerControllerContext context = new ViewerControllerContext("tab", "token");
				// Extra context value asking the token tab for tokens in running state, the same
				// state getRunningWorkflows counts.
				context.putValue("fetchTokenWithStatus", "running");
				ViewerSelection sel = new ViewerSelection(null, null, null, context);
				viewerPane.setSelection(sel);
				
				viewerPane.getCurrentViewerController();
			}
		});
		centerPanel.add(runningWorkflowCountLabel);
		packagesCountLabel = this.getSummaryButton(new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e){
				// Reads rootObject at click time, so it picks up the root set after construction.
				ViewerSelection sel = new ViewerSelection("package", rootObject);
				viewerPane.setSelection(sel);
			}
		});
		// Empty transparent filler panel added after the buttons in the vertical box.
		JPanel sep = new JPanel();
		sep.setOpaque(false);
		centerPanel.add(sep);
		centerPanel.setBorder(ViewerViewHelper.createViewerBorder());
		topPanel.add(centerPanel, BorderLayout.CENTER);
		JPanel titlePanel = ViewerViewHelper.createHeaderPanel();
		ViewIconLabel iconLabel = new ViewIconLabel(getIcon());		
		iconLabel.setFont(VCOFonts.VIEWERVIEW_SELECTED);
		iconLabel.setBorder(new EmptyBorder(4,6,4,4));
		titlePanel.add(iconLabel, BorderLayout.WEST);
		JLabel viewLabel = new JLabel();
		viewLabel.setText(this.getResourceString("VIEWER_TITLE_today"));
		viewLabel.setHorizontalAlignment(JLabel.LEFT);
		viewLabel.setFont(VCOFonts.VIEWERVIEW_SELECTED);
		viewLabel.setBorder(new EmptyBorder(2,2,2,2));
		titlePanel.add(viewLabel);
		JPanel buttonPanel = new JPanel( new GridLayout() );
	    Border b = new CompoundBorder( new SoloLineBorder(SwingConstants.EAST, UIUtils.dunesBlueSelection), new EmptyBorder(8,8,8,8)   );
		buttonPanel.setBorder(b);
		buttonPanel.setOpaque(false);
		// Starts empty; refreshView fills it with the logged user's display name.
		nameLabel = new JLabel(""); nameLabel.setForeground( VCOColors.LEFTAREATEXT_SELECTED ); nameLabel.setFont(VCOFonts.GLOBALFONT);
		buttonPanel.add(nameLabel);	
		titlePanel.add(buttonPanel, BorderLayout.EAST);
		// The header is attached only when perspectives are disabled, but nameLabel is created
		// either way, so refreshView can always write to it.
		if ( !ApplicationSettings.usePerspectives() ) topPanel.add(titlePanel, BorderLayout.NORTH);
		return topPanel;
	}
	
	/**
	 * Rewrites each summary text from live data with a bullet prefix. Any exception, including a
	 * null root or a failing server call, is caught and logged; it stops the remaining updates, so
	 * labels after the failing one keep their previous text.
	 */
	protected void refreshView() {
		try {
			// Task, package and input counts are sizes of collections from the root; policy and
			// workflow counts need the server calls below.
			taskCountLabel.setText("\u2022 " + this.formatInformation("TASK_COUNT_SUMMARY", new Object[]{ Integer.valueOf(this.rootObject.getAllTasks().size()) }));
			runningPolicyCountLabel.setText("\u2022 " + this.formatInformation("POLICY_COUNT_SUMMARY", new Object[]{ Integer.valueOf(this.getRunningPolicies()) }));
			runningWorkflowCountLabel.setText("\u2022 " + this.formatInformation("WORKFLOW_COUNT_SUMMARY", new Object[]{ Integer.valueOf(this.getRunningWorkflows()) }));
			packagesCountLabel.setText("\u2022 " + this.formatInformation("PACKAGE_COUNT_SUMMARY", new Object[]{ Integer.valueOf(this.rootObject.getAllPackages().size()) }));
			Collection elements = this.rootObject.getAllWorkflowInputs();
			inputCountLabel.setText("\u2022 " + this.formatInformation("WORKFLOW_INPUT_COUNT_SUMMARY", new Object[]{ Integer.valueOf(elements.size())}));
			nameLabel.setText( rootObject.getLoggedUser().getDisplayName() );
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}  
	}
	
	/**
	 * Counts the policies the factory client reports in the started state; the cast requires the
	 * root's factory to be an IVSOFactoryClient.
	 */
	private int getRunningPolicies() throws RemoteException, DunesServerException {
		return ((IVSOFactoryClient)rootObject.getFactory()).getPoliciesForState("started").size();
	}
	
	private int getRunningWorkflows() throws RemoteException, DunesServerException {
		int count = 0;
		// Matches WorkflowToken objects whose globalState is like running.
		QueryExpression exp = new QueryExpressionLike("globalState", "running");
		DunesQuery query = new DunesQuery(exp, 1000L);
		DunesQueryResult result = ((IVSOFactoryClient)rootObject.getFactory()).findForQuery("WorkflowToken", query);
		// Uses the result's total count, not the elements it holds; a null result leaves the count
		// at 0.
		if ( result != null )
			count = result.getTotalCount();
		return count;
	}
	
	/**
	 * Looks up the pattern by key in the panel bundle and fills its placeholders with
	 * MessageFormat; an Integer argument is formatted with locale grouping, so 1234 shows as 1,234
	 * in an English locale.
	 */
	private String formatInformation(String string, Object[] args) {
		MessageFormat mf = new MessageFormat(_localizator.getResourceString(string));
		return mf.format(args);
	}
	
	/**
	 * Wraps the action in a link-styled button with the link font and 8 pixels of left padding.
	 */
	private JButton getSummaryButton(Action action) {
		JButton button = UIUtils.createLinkButton( action );
		button.setFont(VCOFonts.LINK_FONT);
		button.setBorder( new EmptyBorder(4, 8, 4, 2) );
		return button;
	}
	
	/**
	 * Does nothing, so focus requests on this view are ignored.
	 */
	public void requestFocus(){
	}
	
	/**
	 * @see ch.dunes.gui.viewer.ViewerView#getComponent()
	 */
	public JComponent getComponent() {
		return this.viewComponent;
	}
	
	/**
	 * @see ch.dunes.gui.viewer.ViewerView#getSelectedObject()
	 */
	public Object getSelectedObject() {
		return this.rootObject;
	}
	
	/**
	 * @see ch.dunes.gui.viewer.ViewerView#setSelectedObject(Object, boolean)
	 */
	public boolean setSelectedObject(Object object, boolean loadNonLoaded) {
		// Accepts any ServerDunesObject without storing it, so the displayed root stays the one
		// set at creation; anything else is refused.
		if (object instanceof ServerDunesObject) {
			return true;
		}
		return false;
	}
	
	/**
	 * @see ch.dunes.gui.viewer.ViewerView#activated()
	 */
	public void activated() {
		// Skips the refresh while no root has been set.
		if (this.rootObject != null) refreshView();	
	}
	
	/**
	 * @see ch.dunes.gui.viewer.ViewerView#didModifyObject(java.lang.Object)
	 */
	public void didModifyObject(Object object) {
		// Only a change to the root object itself triggers a refresh; other modified objects are
		// ignored.
		if (ObjectCompare.equals(object, this.getServerDunesObject())) {
			this.refreshView();
		}
	}
	
	/**
	 * @see ch.dunes.gui.viewer.ViewerView#didInsertObject(java.lang.Object)
	 */
	public void didInsertObject(Object object) {
		
	}
	
	/**
	 * @see ch.dunes.gui.viewer.ViewerView#didDeleteObject(java.lang.Object)
	 */
	public void didDeleteObject(Object object) {
		
	}
	
	/**
	 * @see ch.dunes.gui.viewer.ViewerView#didUpdateObject(java.lang.Object)
	 */
	public void didUpdateObject(Object object) {
		
	}
	
	/**
	 * @see ch.dunes.gui.viewer.ViewerView#insertObjectInSelection(java.lang.Object, boolean)
	 */
	public void insertObjectInSelection(Object newObject, boolean selectIt){
		
	}	
	
	/**
	 * @see ch.dunes.gui.viewer.ViewerView#refreshSelection()
	 */
	public void refreshSelection(){
		// Only repaints; counts are not reloaded, unlike invalidateAll and invalidateSelection.
		this.viewComponent.repaint();
	}
	
	/**
	 * @see ch.dunes.gui.viewer.ViewerView#deleteSelection()
	 */
	public void deleteSelection(){
		
	}
	
	/**
	 * @see ch.dunes.gui.viewer.ViewerView#invalidateAll()
	 */
	public void invalidateAll() {
		// No null check here, unlike activated; a missing root ends in the exception that
		// refreshView logs.
		this.refreshView();
	}
	
	/**
	 * @see ch.dunes.gui.viewer.ViewerView#invalidateSelection()
	 */
	public void invalidateSelection() {
		this.refreshView();
	}
	
	/**
	 * called when an action is performed
	 */
	public void actionPerformed(ActionEvent e){
		
	}
	
	/**
	 * Returns null for anything that is not a ServerDunesObject. Otherwise it builds the view and
	 * then sets its root, so the labels stay blank until the first refresh.
	 */
	public static ViewerView createViewerView(ViewerPane viewerPane, Object rootObject ){
		if ( rootObject instanceof ServerDunesObject ){
			TodayViewer today = new TodayViewer(viewerPane);
			today.setRootObject((ServerDunesObject)rootObject);
			return today;
		}
		return null;
	}
	
	private void setRootObject( ServerDunesObject object ){
		this.rootObject = object;
	}
	
	/**
	 * These three methods return null rather than empty values, so callers need a null check.
	 */
	public JMenuItem[] getViewMenuItems(){
		return null;
	}
	
	public Collection<Action> getActions(){
		return null;
	}
	
	public JToolBar getViewToolBar() {
		return null;
	}
	
	
	
}
