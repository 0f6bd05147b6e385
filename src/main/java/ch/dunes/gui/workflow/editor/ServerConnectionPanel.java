/*
 * Swing form for choosing where a workflow sub-element runs (locally, or on a remote server given
 * by name) and which credentials it uses (inherited, a linked credential parameter or attribute of
 * the workflow, or a static user and password). Two radio groups set the serverType and
 * credentialType fields. Each change goes through setupPanel, which reselects the radios and
 * enables only the control beside the chosen option. setWorkflowItemSubElement reads the element
 * into those fields, and the button handlers write choices straight back to that same element, so
 * panel and element share state while subElement is set.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.gui.SoloLineBorder;
import ch.dunes.gui.StringChooser;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.editor.CredentialEditor;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.model.IParameter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemSubElement;
import ch.dunes.util.Localizator;
import ch.dunes.util.UserToken;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.IParameterListPanel;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import info.clearthought.layout.TableLayout;

public class ServerConnectionPanel extends JPanel
{
	/**
	 * LOCAL matches an element whose server URI is null, and REMOTE one with a URI, as
	 * setWorkflowItemSubElement derives it.
	 */
	public enum ServerType {LOCAL,REMOTE};
	/**
	 * Derived from the element: INHERITE when it has neither a running user name nor a linked
	 * parameter, STATIC when it has a running user name, and DYNAMIC when it has only a linked
	 * parameter name.
	 */
	public enum CredentialType {INHERITE,DYNAMIC,STATIC};
	private static final long serialVersionUID = 1L;
	
	/**
	 * Reads the labels from the same Editor resource bundle that WorkflowItemListPanel uses.
	 */
	private static Localizator _localizator = new Localizator(ServerConnectionPanel.class.getClassLoader(), "ch/dunes/gui/workflow/editor/Editor");
	
	private JToggleButton butServerLocal;
	private JToggleButton butServerRemote;
	
	private JButton urlButton;
	private JLabel localLabel;
	
	private JToggleButton butCredentialInherite;
	private JToggleButton butCredentialStatic;
	private JToggleButton butCredentialDynamic;
	
	private JLabel inheriteLabel;
	private JButton linkCredentialButton;
	private CredentialEditor staticCredentialEditor;
	
	/**
	 * When false, setupPanel disables every radio and each option's control, whatever is selected.
	 */
	private boolean editable;

	private ServerType serverType;
	private CredentialType credentialType;
	
	/**
	 * Element edited in place; while it is null, setServerValues and setCredentialValues write
	 * nothing, so edits only change the panel.
	 */
	private WorkflowItemSubElement subElement;
	
	public ServerConnectionPanel()
	{
		initialize();
	}

	private void initialize()
	{
		// Columns are a 4px margin, the radio column, a 4px gap, the stretching info column and a
		// 4px margin. Rows are a margin, the server title, local, remote, a MINIMUM separator row,
		// the credential title, inherit, dynamic, static, filler and a margin; "1,1,3,1" therefore
		// spans from the radio column to the info column in the first content row.
		double[][] lay = {{4, TableLayout.PREFERRED,4,TableLayout.FILL,4},
				           { 4, TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.MINIMUM
				        		   				,TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.PREFERRED,TableLayout.FILL,4}};
		
		TableLayout layout = new TableLayout(lay);
		setLayout(layout);		
		setOpaque(false);
		
		//*** Server definition panel
		
		//buttongroup
		ButtonGroup serverGroup = new ButtonGroup();
		
		//label
		JLabel serverLabel = new JLabel(getResourceString("SERVER_PART"));
		serverLabel.setFont(VCOFonts.SUBTITLEBOLD);
		serverLabel.setForeground(VCOColors.DARKTITLETEXT);
		serverLabel.setPreferredSize(new Dimension(24,24));
		serverLabel.setHorizontalAlignment(SwingConstants.LEFT);
		serverLabel.setBorder(new SoloLineBorder(SwingConstants.SOUTH,UIUtils.dunesGraySeparation));
		add(serverLabel,"1,1,3,1");
		
		//local button
		butServerLocal = createRadioButton(getResourceString("SERVER_LOCAL"));
		butServerLocal.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				setServerType(ServerType.LOCAL);
				// Going local also clears the element's URI, so a later reload reads it back as
				// LOCAL.
				setServerValues(null);
			}
		});
		serverGroup.add(butServerLocal);
		add(butServerLocal,"1,2");
		localLabel = new JLabel(getResourceString("SERVER_LOCAL_INFO"));
		localLabel.setForeground(UIUtils.dunesGrayText);
		add(localLabel,"3,2");
		
		//remote server button
		butServerRemote = createRadioButton(getResourceString("SERVER_REMOTE"));
		butServerRemote.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only the mode changes here; the URI is written when a name is picked through
				// urlButton, and until then the element still reads back as LOCAL.
				setServerType(ServerType.REMOTE);
			}
		});
		serverGroup.add(butServerRemote);
		add(butServerRemote,"1,3");
		

		urlButton = UIUtils.createLinkButton(getResourceString("NOT_SET"),null,null,null);
		urlButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				// The current link text is offered as the default; a null result leaves both the
				// URI and the text as they were.
				String str = StringChooser.chooseString(UIUtils.getParentWindow(urlButton),"Server Name","Name",urlButton.getText());
				if (str != null)
				{
					setServerValues(str);
					urlButton.setText(str);
				}
			}
		});
		add(urlButton,"3,3");
		
		
		//separator
		JPanel separator = new JPanel();
		// In the MINIMUM row this 2px minimum becomes the gap between the server and credential
		// sections.
		separator.setMinimumSize(new Dimension(2,2));
		separator.setOpaque(false);
		add(separator,"2,4,3,4");
		
		//*** Credential definition panel
		
		ButtonGroup credentialGroup = new ButtonGroup();
		
		//label
		JLabel credentialLabel = new JLabel(getResourceString("CREDENTIAL_PART"));
		credentialLabel.setFont(VCOFonts.SUBTITLEBOLD);
		credentialLabel.setForeground(VCOColors.DARKTITLETEXT);
		credentialLabel.setHorizontalAlignment(SwingConstants.LEFT);
		credentialLabel.setBorder(new SoloLineBorder(SwingConstants.SOUTH,UIUtils.dunesGraySeparation));
		credentialLabel.setPreferredSize(new Dimension(24,24));
		add(credentialLabel,"1,5,3,5");
		
		//inherite button
		butCredentialInherite = createRadioButton(getResourceString("INHERITE_CREDENTIAL"));
		butCredentialInherite.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				setCredentialType(CredentialType.INHERITE);
				// endEdition runs after the type is set, because it clears whichever element
				// fields the new mode does not use.
				endEdition();
			}
		});
		credentialGroup.add(butCredentialInherite);
		add(butCredentialInherite,"1,6");
		inheriteLabel = new JLabel(getResourceString("INHERITE_CREDENTIAL_INFO"));
		inheriteLabel.setForeground(UIUtils.dunesGrayText);
		add(inheriteLabel,"3,6");
		
		//linked button
		butCredentialDynamic = createRadioButton(getResourceString("DYNAMIC_CREDENTIAL"));
		butCredentialDynamic.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				setCredentialType(CredentialType.DYNAMIC);
				endEdition();
			}
		});
		credentialGroup.add(butCredentialDynamic);
		add(butCredentialDynamic,"1,7");
		linkCredentialButton = UIUtils.createLinkButton(getResourceString("NOT_SET"),null,null,null);
		linkCredentialButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				linkParameter();
			}
		});
		add(linkCredentialButton,"3,7");
		
		//static button
		butCredentialStatic = createRadioButton(getResourceString("STATIC_CREDENTIAL"));
		butCredentialStatic.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				setCredentialType(CredentialType.STATIC);
				endEdition();
			}
		});
		credentialGroup.add(butCredentialStatic);
		add(butCredentialStatic,"1,8");
		
		staticCredentialEditor = new CredentialEditor();
		staticCredentialEditor.setBorder(new EmptyBorder(0,0,0,0));
		staticCredentialEditor.setButtonBorder(new EmptyBorder(0,0,0,0));
		staticCredentialEditor.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				// A UserToken becomes a static user and password and clears any linked parameter;
				// any other value clears all three credential fields.
				Object ret = staticCredentialEditor.getEditorValue();
				if (ret instanceof UserToken)
				{
					UserToken ut = (UserToken)ret;
					setCredentialValues(ut.getUserName(),new String(ut.getPassword()),null);
					linkCredentialButton.setText(getResourceString("NOT_SET"));
				}
				else
				{
					setCredentialValues(null,null,null);
				}
			}

		});
		add(staticCredentialEditor,"3,8");

		// Both type fields are still null during the first setupPanel call, so no radio is
		// selected until the two setters below run.
		setEditable(true);
		setCredentialType(CredentialType.INHERITE);
		setServerType(ServerType.LOCAL);
	}
	
	/**
	 * Writes all three fields together, so a caller that sets a user passes a null parameter and
	 * the link caller passes a null user; this keeps the static and linked credentials apart on
	 * the element.
	 */
	private void setCredentialValues(String uname, String pwd, String parameter)
	{
		if (subElement != null)
		{
			subElement.setRunningUserName(uname);
			subElement.setRunningPassword(pwd);
			subElement.setLinkedCredentialParameterName(parameter);
		}
	}
	
	private void setServerValues(String url)
	{
		if (subElement != null)
		{
			subElement.setServerUri(url);
		}
	}
	
	/**
	 * Puts the text to the left of the circle and right-aligns both, so labels line up against the
	 * info column.
	 */
	private JRadioButton createRadioButton(String title)
	{
		JRadioButton button = new JRadioButton(title);
		button.setOpaque(false);
		button.setFont(VCOFonts.FIELD);
		button.setForeground(VCOColors.FIELDTEXT_EDITABLE);
		button.setHorizontalTextPosition(SwingConstants.LEFT);
		button.setHorizontalAlignment(SwingConstants.RIGHT);
		return button;
	}

	// ************************
	// *** Utility functions
	// ************************
	
	private String getResourceString(String value)
	{
		return _localizator.getResourceString(value);
	}
	
	public static void main(String[] args)
	{
		UIUtils.setDunesLookAndFeel();
		JFrame frame = new JFrame("Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new GridLayout(1,1));
		ServerConnectionPanel panel = new ServerConnectionPanel();
		frame.getContentPane().add(panel);
		frame.setBounds(100,100,640,480);
		frame.setVisible(true);
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
		setupPanel();
	}
	
	/**
	 * Selects the radio that matches each type field; a null type leaves the current selection as
	 * it is. Each option's own control is then enabled only if its radio is selected and the panel
	 * is editable, and the info labels of unselected options are greyed.
	 */
	public void setupPanel()
	{
		if ( serverType == ServerType.LOCAL)
		{
			butServerLocal.setSelected(true);
		}
		else if (serverType == ServerType.REMOTE)
		{
			butServerRemote.setSelected(true);
		}
		if (credentialType == CredentialType.DYNAMIC)
		{
			butCredentialDynamic.setSelected(true);
		}
		else if (credentialType == CredentialType.INHERITE)
		{
			butCredentialInherite.setSelected(true);
		}
		else if (credentialType == CredentialType.STATIC)
		{
			butCredentialStatic.setSelected(true);
		}
		butServerLocal.setEnabled(editable);
		butServerRemote.setEnabled(editable);
		butCredentialDynamic.setEnabled(editable);
		butCredentialInherite.setEnabled(editable);
		butCredentialStatic.setEnabled(editable);

		
		if (butServerLocal.isSelected())
		{
			localLabel.setForeground(UIUtils.dunesGrayText);
		}
		else
		{
			localLabel.setForeground(UIUtils.dunesGray50);
		}
		if (butServerRemote.isSelected())
		{
			urlButton.setEnabled(editable);
		}
		else
		{
			urlButton.setEnabled(false);
		}
		if (butCredentialInherite.isSelected())
		{
			inheriteLabel.setForeground(UIUtils.dunesGrayText);
		}
		else
		{
			inheriteLabel.setForeground(UIUtils.dunesGray50);
		}
		if (butCredentialStatic.isSelected())
		{
			staticCredentialEditor.setEditable(editable);
		}
		else
		{
			staticCredentialEditor.setEditable(false);
		}
		if (butCredentialDynamic.isSelected())
		{
			linkCredentialButton.setEnabled(editable);
		}
		else
		{
			linkCredentialButton.setEnabled(false);
		}
	}

	public void setServerType(ServerType type)
	{
		serverType = type;
		setupPanel();
	}

	public void setCredentialType(CredentialType type)
	{
		credentialType = type;
		setupPanel();
	}
	
	/**
	 * With a URI "srv1", a running user "admin" and a linked parameter "cred", this shows REMOTE
	 * and STATIC, since the user name is checked before the linked parameter. Field values are
	 * assigned directly and setupPanel runs once at the end.
	 */
	public void setWorkflowItemSubElement(WorkflowItemSubElement element)
	{
		subElement = element;
		if (subElement != null)
		{
			if (subElement.getServerUri() == null)
			{
				serverType = ServerType.LOCAL;
				urlButton.setText(getResourceString("NOT_SET"));
			}
			else
			{
				serverType = ServerType.REMOTE;
				urlButton.setText(element.getServerUri());
			}
			if ((subElement.getRunningUserName() == null)
					&& (subElement.getLinkedCredentialParameterName() == null))
			{
				credentialType = CredentialType.INHERITE;
				staticCredentialEditor.setEditorValue(null);
				linkCredentialButton.setText(getResourceString("NOT_SET"));
			}
			else
			{
				if (subElement.getRunningUserName() != null)
				{
					credentialType = CredentialType.STATIC;
					staticCredentialEditor.setEditorValue(new UserToken(subElement.getRunningUserName(),subElement.getRunningPassword()));
				}
				else if (subElement.getLinkedCredentialParameterName() != null)
				{
					credentialType = CredentialType.DYNAMIC;
					linkCredentialButton.setText(subElement.getLinkedCredentialParameterName());
					staticCredentialEditor.setEditorValue(null);
				}
				
			}
		}		
		else
		{
			// subElement is already null here, so both helpers return without writing; the panel
			// keeps its current types and texts.
			setServerValues(null);
			setCredentialValues(null,null,null);
		}
		setupPanel();
	}

	/**
	 * Offers the workflow's parameters first, then its attributes, keeping only those whose type
	 * equals "Credential" ignoring case; with no subElement the list is empty.
	 */
	private void linkParameter()
	{
		Vector<IParameter> possibleValues = new Vector<IParameter>();
		if (subElement != null)
		{
			Workflow workflow = subElement.getWorkflow();
			//CAUTION !!! hardcoded type name :
			Collection<? extends IParameter> all = workflow.getParameters();
			Iterator<? extends IParameter> iter = all.iterator();
			while (iter.hasNext())
			{
				IParameter parameter = iter.next();
				if (parameter.getType().equalsIgnoreCase("Credential"))
				{
					possibleValues.add(parameter);
				}
			}
			all = workflow.getAttributes();
			iter = all.iterator();
			while (iter.hasNext())
			{
				IParameter parameter = iter.next();
				if (parameter.getType().equalsIgnoreCase("Credential"))
				{
					possibleValues.add(parameter);
				}
			}			
		}
		IParameterListPanel listPanel = new IParameterListPanel();
		listPanel.setElements(possibleValues);
		GenericChooser chooser = new GenericChooser(listPanel,false,getResourceString("CHOOSE_CREDENTIAL_PARAMETER"));
		Collection result = chooser.show(UIUtils.getParentWindow(linkCredentialButton));
		if ((result != null)&&(result.size() > 0))
		{
			// Only the first chosen item is used; a null or empty result changes nothing.
			IParameter param = (IParameter)result.iterator().next();
			subElement.setLinkedCredentialParameterName(param.getName());
			linkCredentialButton.setText(param.getName());
			staticCredentialEditor.setEditorValue(null);
			setCredentialValues(null,null,param.getName());
		}
	}

	/**
	 * Clears the element fields that the current credential mode does not use: INHERITE clears
	 * user, password and linked name; DYNAMIC clears user and password; STATIC clears the linked
	 * name.
	 */
	public void endEdition()
	{
		if (subElement != null)
		{
			if (credentialType == CredentialType.INHERITE)
			{
				subElement.setRunningUserName(null);
				subElement.setRunningPassword(null);
				subElement.setLinkedCredentialParameterName(null);
				staticCredentialEditor.setEditorValue(null);
				linkCredentialButton.setText(getResourceString("NOT_SET"));
			}
			else if (credentialType == CredentialType.DYNAMIC)
			{
				subElement.setRunningUserName(null);
				subElement.setRunningPassword(null);
				linkCredentialButton.setText(getResourceString("NOT_SET"));
				staticCredentialEditor.setEditorValue(null);
			}
			else if (credentialType == CredentialType.STATIC)
			{
				// A static credential with no user name yet gets the localized ANONIMOUS name, so
				// the element then reads back as STATIC.
				if (subElement.getRunningUserName() == null)
				{
					subElement.setRunningUserName(getResourceString("ANONIMOUS"));
				}
				linkCredentialButton.setText(getResourceString("NOT_SET"));
				subElement.setLinkedCredentialParameterName(null);
			}
			
		}
	}
	
}
