/*
 * Presents a two-tab workflow chooser: the first tab lists workflows from the local factory given
 * to the constructor, and the second lists workflows fetched from a remote server whose name and
 * credentials are entered above that list. Changing the server name or the credentials calls
 * serverConnectionChanged, which drops any previous remote connection and fills the remote list
 * through a process dialog, using a new Synchronizer built on the local factory. show returns the
 * selection of whichever tab is active when the dialog is accepted, loads the content of remote
 * workflows before returning them, and disconnects the remote client however it exits. isLocal
 * reports which tab supplied the last accepted result.
 */
package ch.dunes.vso.chooser;

import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.CredentialEditor;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;
import ch.dunes.util.UserToken;
import ch.dunes.util.network.IPHelper;
import ch.dunes.vso.app.synch.Synchronizer;
import ch.dunes.vso.list.ListPanelEvent;
import ch.dunes.vso.list.ListPanelListener;
import ch.dunes.vso.list.RemoteWorkflowListPanel;
import ch.dunes.vso.list.WorkflowFinderListPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import info.clearthought.layout.TableLayout;

public class WorkowAndRemoteWorkflowChooser implements ListPanelListener, Chooser {

  private static Localizator _localizator = new Localizator(WorkowAndRemoteWorkflowChooser.class.getClassLoader(), "ch/dunes/vso/chooser/resources/WorkflowAndRemoteWorkflowChooser");
  private WorkflowFinderListPanel wfListPanel;
  private RemoteWorkflowListPanel remoteWfListPanel;
  /**
   * Holds the current remote connection; it is replaced on each server or credential change and
   * disconnected when show returns.
   */
  private Synchronizer synchronizer;
  private JPanel serverConnectionPanel;

  private JTabbedPane tabs;
  private ChooserDialog chooser;
  private String[] actions = new String[0];
  private int[] options;

  private JLabel serverRemoteLabel;

  private JButton urlButton;

  private JLabel statusLabel = new JLabel(" "); //not null !!!!!!!!!

	private JLabel credentialStaticLabel;
  private CredentialEditor staticCredentialEditor;

  /**
   * Set by show only after an accepted dialog: true when the local tab at index 0 was active.
   */
  private boolean isLocal;

  /**
   * Kept because every new Synchronizer is built on the local factory.
   */
  private IVSOFactoryClient localFactory;

	/**
   * Constructor for WorkowAndRemoteWorkflowChooser
   */
  public WorkowAndRemoteWorkflowChooser(IVSOFactoryClient vsofactory , boolean multi) {
    super();
    initialize();
    wfListPanel.setAllowsMultiselection(multi);
    wfListPanel.setVSOFactory(vsofactory);
    remoteWfListPanel.setAllowsMultiselection(multi);
    this.localFactory = vsofactory;
  } // WorkowAndRemoteWorkflowChooser



	private JPanel createCredentialsPanel() {
    JPanel credentialsPanel = new JPanel();
    // The first array gives the column sizes and the second the row sizes, with plain numbers as
    // fixed pixel gaps. Components are placed as "column,row": the server row is row 3, the
    // separator on row 4 spans columns 2 to 3, and the credential row is row 7, with labels in
    // column 1 and editors in the filling column 3.
    double[][] lay = {{4.0, TableLayout.PREFERRED, 4.0, TableLayout.FILL, 4.0},
                      {4.0, TableLayout.PREFERRED, 0.0,
                       TableLayout.PREFERRED, TableLayout.MINIMUM, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 4.0}};

    TableLayout layout = new TableLayout(lay);

    credentialsPanel.setLayout(layout);
    credentialsPanel.setOpaque(false);

    JPanel serverLabelPanel = new JPanel(new BorderLayout());
    serverLabelPanel.setOpaque(false);

    JLabel serverLabel = new JLabel(_localizator.getResourceString("SERVER_PART"));
    serverLabel.setHorizontalAlignment(JLabel.LEFT);
    serverLabelPanel.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGraySeparation));
    serverLabelPanel.add(serverLabel, BorderLayout.WEST);

    serverRemoteLabel = new JLabel(_localizator.getResourceString("SERVER_REMOTE"));
    credentialsPanel.add(serverRemoteLabel, "1,3");

    urlButton = UIUtils.createLinkButton(_localizator.getResourceString("NOT_SET"), null, null, null);

    urlButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent e) {
        // Offers the current button text as the default; a null result leaves the server unchanged
        // and does not reconnect.
        String str = StringChooser.chooseString(UIUtils.getParentWindow(chooser), "Server Name", "Name", urlButton.getText());
        if (str != null) {
          urlButton.setText(str);
          serverConnectionChanged();
        }
      }
    });


    credentialsPanel.add(urlButton, "3,3");

    JPanel separator = new JPanel();
    separator.setMinimumSize(new Dimension(2, 2));
    separator.setOpaque(false);
    credentialsPanel.add(separator, "2,4,3,4");

    JPanel credentialLabelPanel = new JPanel(new BorderLayout());
    credentialLabelPanel.setOpaque(false);

    JLabel credentialLabel = new JLabel(_localizator.getResourceString("CREDENTIAL_PART"));
    credentialLabel.setHorizontalAlignment(JLabel.LEFT);
    credentialLabelPanel.setBorder(new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGraySeparation));
    credentialLabelPanel.add(credentialLabel, BorderLayout.WEST);

    credentialStaticLabel = new JLabel(_localizator.getResourceString("CREDENTIAL_PART"));
    credentialsPanel.add(credentialStaticLabel, "1,7");

    staticCredentialEditor = new CredentialEditor();

    staticCredentialEditor.setBorder(new EmptyBorder(0, 0, 0, 0));
    staticCredentialEditor.setButtonBorder(new EmptyBorder(0, 0, 0, 0));

    // Any action from the credential editor reconnects with the current credentials.
    staticCredentialEditor.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        serverConnectionChanged();
      }
    });

    credentialsPanel.add(staticCredentialEditor, "3,7");

    return credentialsPanel;
  } // createCredentialsPanel




  /**
   *  Builds the GUI components
   */
  private void initialize() {

    wfListPanel = new WorkflowFinderListPanel();
    wfListPanel.addListPanelListener(this);

    remoteWfListPanel = new RemoteWorkflowListPanel ();
    remoteWfListPanel.addListPanelListener(this);

    tabs =UIUtils.getTabbedPane();

    tabs.addTab(_localizator.getResourceString("WORKFLOWS_TAB"), wfListPanel);

    JPanel remotePanel = new JPanel(new BorderLayout());
    remotePanel.setBackground(UIUtils.dunesControlBackground);

    serverConnectionPanel = createCredentialsPanel();

    // The status shows a server error from the start and is cleared only when
    // serverConnectionChanged receives a workflow list.
    statusLabel.setText(_localizator.getResourceString("SERVER_ERROR"));
    statusLabel.setForeground(VCOColors.REDSTATUSTEXT);
    statusLabel.setBorder(new EmptyBorder(0, 3, 0, 3));
    statusLabel.setOpaque(false);

    JPanel statusPanel = new JPanel(new BorderLayout());
    statusPanel.setBackground(VCOColors.INFOBACKGROUND);
    statusPanel.setBorder(new EmptyBorder(0, 0, 3, 0));
    statusPanel.add(statusLabel, BorderLayout.CENTER);

    remotePanel.add(serverConnectionPanel, BorderLayout.NORTH);
    remotePanel.add(remoteWfListPanel, BorderLayout.CENTER);
    remotePanel.add(statusPanel, BorderLayout.SOUTH);

    tabs.addTab(_localizator.getResourceString("REMOTE_WORKFLOWS_TAB"), remotePanel);
    tabs.setBackground(UIManager.getColor("title-background"));
    tabs.setOpaque(true);
    tabs.setBorder(null);

    // Index 0 is Cancel with value -1 and index 1 is Accept with value 1; setActionEnabled(1, ...)
    // and the -1 test in show rely on this order.
    actions = new String[]{_localizator.getResourceString("CANCEL"), _localizator.getResourceString("ACCEPT")};
    options = new int[]{-1, 1};

  } // initialize




  /**
   *  Method to display the chooser
   */
  public Collection show(Window main) {

    // Frame and Dialog owners become the dialog's owner. For a null or any other Window, the
    // dialog is created without an owner.
    if (main instanceof Frame)
      chooser = new ChooserDialog((Frame)main, true, actions, options);

    else if (main instanceof Dialog)
      chooser = new ChooserDialog((Dialog)main, true, actions, options);
    else
      chooser = new ChooserDialog((Frame)null, true, actions, options);

    chooser.setTitle(_localizator.getResourceString("WORKFLOW_REMOTEWORKFLOW_TITLE"));
    chooser.setContent(tabs);
    chooser.setSize(640, 480);
    chooser.setHeaderText(_localizator.getResourceString("WORKFLOW_REMOTEWORKFLOW_HEADER"));

    // Accept starts disabled until the first selection event.
    chooser.setActionEnabled(1, false);

    chooser.addWindowListener(new WindowAdapter() {

      public void windowOpened(WindowEvent e) {
        // Both panels start up only once the dialog has opened.
        wfListPanel.startup();
        remoteWfListPanel.startup();
      }
    });

    UIUtils.centerWindow(chooser);

    try {
    	Collection result = null;
    	// Index 0 is the local workflows tab, added first in initialize; any other index is the
    	// remote tab.
    	if( chooser.showChooser() != -1 ){
    	  if(tabs.getSelectedIndex() == 0 ){
    	    isLocal = true;
    	    result = wfListPanel.getSelectedElements();
    	  } else {
    	    isLocal = false;
    	    result = remoteWfListPanel.getSelectedElements();
    	  }
      }

    	// The content of remote workflows is loaded here, before the finally block disconnects the
    	// remote client.
    	if( !isLocal && result != null){
      for (Object obj:result  ) {
          Workflow wf = (Workflow)obj;
          wf.loadContent();
        }
      }
    	return result;
    } finally {
      // Runs on accept, on cancel and on an exception alike, so the remote connection is torn down
      // however show exits.
      disconnectTheRemoteClient();
    }
  }



  /**
   * tears down the remote client
   */
  private void disconnectTheRemoteClient() {
    // Null until the first serverConnectionChanged.
    if (synchronizer != null)
      synchronizer.disconnect();
  }




  /**
   *  Enables the accept action whenever the selection changes.
   */
  public void listPanelSelectionChanged(ListPanelEvent e) {

    // Events are ignored until show has created the dialog.
    if (chooser != null) {
      if (e.getNewSelectedElements() != null && e.getNewSelectedElements().length > 0)
        chooser.setActionEnabled(1, true);
      else
        chooser.setActionEnabled(1, true);
    }

  } // listPanelSelectionChanged



  public void listPanelDidSelect(ListPanelEvent e) {
    // A select event on either panel closes the dialog with the Accept value 1.
    chooser.disposeWithValue(1);
  } // listPanelDidSelect



  public void serverConnectionChanged() {

    try {

      // The connection work runs inside the process dialog, and its progress text switches from
      // connecting to loading between the connect and the fetch.
      Processable pr = new Processable() {

        public Object execute() throws Exception {

          ProcessDialog.setAdditionalProcessText(_localizator.getResourceString("CONNECTING"));

          // The previous connection is dropped before a new one is made, so each change leaves at
          // most one Synchronizer referenced here.
          disconnectTheRemoteClient();

          synchronizer = new Synchronizer(localFactory);

          // The server name typed into the link button is turned into a factory connection string.
          String remoteHost = IPHelper.getFactoryClientConnectionString(getRemoteServerUri());

          synchronizer.connectRemoteConnection(remoteHost,getUserToken());

          ProcessDialog.setAdditionalProcessText(_localizator.getResourceString("LOADING"));

          IVSOFactoryClient remoteFactory = synchronizer.getRemoteFactory();

          // Fetches every object of type Workflow from the remote factory, which becomes the
          // process result cast below.
          return remoteFactory.findAll("Workflow");
        }
      };

      java.util.Collection<Workflow> workflows = (java.util.Collection<Workflow>)ProcessDialog.executeProcessAsynchronous(UIUtils.getParentWindow(chooser), pr, "", "");

      // A null result empties the list and reports a credential error; a non-null result replaces
      // the remote list and clears the status.
      if (workflows != null) {
        remoteWfListPanel.setElements(workflows);
        statusLabel.setText(null);
      } else {
        remoteWfListPanel.setElements(null);
        statusLabel.setText(_localizator.getResourceString("CREDENTIAL_ERROR"));
      }

    } catch (Exception e) {
      // Any exception thrown from the process call empties the remote list and shows its localized
      // message in the status bar.
      remoteWfListPanel.setElements(null);
      statusLabel.setText(e.getLocalizedMessage());
    }
  } // serverConnectionChanged



  /**
   * Until a name is chosen, the button text is the localized not-set label, and that label is what
   * this method returns.
   */
  public String getRemoteServerUri() {
    if (urlButton != null)
      return urlButton.getText();
    return null;
  } // getRemoteServerUri



  public void setRemoteServerUri(String remoteServerUri) {
    if (urlButton != null)
      urlButton.setText(remoteServerUri);
  } // setRemoteServerUri



  /**
   * Returns null unless the editor holds a UserToken; that value is passed as the token to
   * connectRemoteConnection.
   */
  public UserToken getUserToken() {
    if (staticCredentialEditor != null) {
      Object editorValue = staticCredentialEditor.getEditorValue();
      if (editorValue instanceof UserToken)
        return (UserToken) editorValue;
    }
    return null;
  } // getUserToken



  public void setUserToken(UserToken userToken) {
    if (staticCredentialEditor != null)
      staticCredentialEditor.setEditorValue(userToken);
  } // setUserToken



  /**
   * Meaningful only after show has returned an accepted result; before the first accept it is
   * false.
   */
  public boolean isLocal() {
    return isLocal;
  } // isLocal
}
