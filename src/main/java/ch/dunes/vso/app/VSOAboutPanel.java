/*
 * Modal about dialog over the given frame, titled from the localized MAIN_FRAME_TITLE. The
 * constructor calls initialize, which reads version and build info, then layers a gradient
 * background and a patterned image panel. On that panel it places a logo row, an attribute view of
 * version and JVM values, a legal area with the license notice, scrollable patents text and a link
 * button, and a blank strip on the left. main shows the dialog over a test frame and exits once
 * the dialog closes.
 */
package ch.dunes.vso.app;

import ch.dunes.gui.GradientBackgroundPanel;
import ch.dunes.gui.ImagePanel;
import ch.dunes.gui.SimpleAttributeView;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.VCOTitleBarPanel;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.ActionButtonUI;
import ch.dunes.net.BrowserOpener;
import ch.dunes.util.DynamicInfo;
import ch.dunes.util.Localizator;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

/**
 * The about panel.
 * 
 */
public class VSOAboutPanel extends JDialog {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * One localizator shared by all instances, reading the VSO resource bundle through this
	 * class's loader.
	 */
	private static Localizator _localizator = new Localizator(VSOAboutPanel.class.getClassLoader(), "ch/dunes/vso/app/resources/VSO");

	/**
	 * The version string.
	 */
	private String version = null;

	/**
	 * Filled by readAppInfo; "Internal" when no build number is available.
	 */
	private String buildNumber = null;

	public VSOAboutPanel(JFrame parent) {
		super(parent, _localizator.getResourceString("MAIN_FRAME_TITLE"), true);
		initialize();
	}
	
	/**
	 * Version precedence: the DynamicInfo version if it is non-null, else the default
	 * application's version string, else "Unknown". Example: with no default application and no
	 * DynamicInfo version, the result is "Unknown".
	 */
	private void readAppInfo(){
		// Set version information
		if (Application.getDefaultApplication() != null) {
			version = Application.getDefaultApplication().getVersionString();
		} else {
			version = "Unknown";
		}

		// Trying to read app version from DynamicInfo (priority)
		if(DynamicInfo.getApplicationVersion() != null){
			version = DynamicInfo.getApplicationVersion();
		}
		
		
		buildNumber = DynamicInfo.getBuildNumber();
		if (buildNumber == null) {
			buildNumber = "Internal";
		}
	}


	public void initialize() {
		setResizable(false);
		
		// read app info
		readAppInfo();		
		
		// Start creating GUI components
		getContentPane().setLayout(new GridLayout(1, 1));

		GradientBackgroundPanel background = new GradientBackgroundPanel();
		background.setLayout(new BorderLayout());
		background.setOpaque(true);
		
		background.setStartBackgroundColor(VCONimbusStyle.LOGIN_PANEL_START_BACKGROUND);
		background.setEndBackgroundColor(VCONimbusStyle.LOGIN_PANEL_END_BACKGROUND);
		ImagePanel imagePanel = new ImagePanel();
		// The background pattern image is resolved relative to this dialog's class.
		Image image = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/images/appBgPattern.png").getImage();
		imagePanel.setBackImage(image);
		imagePanel.setOpaque(false);
		imagePanel.setLayout(new BorderLayout());
		background.add(imagePanel);
		getContentPane().add(background);

		//here we create the information panel
		SimpleAttributeView attributeView = new SimpleAttributeView();
		attributeView.setOpaque(false);
		attributeView.setTextForeground(Color.white);
		
		// Keys and values are parallel arrays: the label at each index names the value at the same
		// index, so their order must match.
		String keys[] = {
				_localizator.getResourceString("VERSION"),
				_localizator.getResourceString("BUILD_NUMBER"),
				_localizator.getResourceString("JAVA_VM_VENDOR"),
				_localizator.getResourceString("JAVA_VM_VERSION")
		};
		
		String values[] = {
				version, 
				buildNumber,
				System.getProperty("java.vm.vendor"),
				System.getProperty("java.version")
		}; 
		
		attributeView.setAttributes(keys, values);
		
		//add the logo and the information panel
		imagePanel.add(createProductLogoPanel(), BorderLayout.NORTH);
		imagePanel.add(attributeView, BorderLayout.CENTER);
		imagePanel.add(createPatentArea(), BorderLayout.SOUTH);
		// This 50-pixel empty strip lines the attribute view up with the 50-pixel left borders of
		// the logo and legal panels.
		imagePanel.add(createEmptyTransparentPanel(50, 0), BorderLayout.WEST);
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}

			// Bringing the dialog back to front whenever it loses activation keeps it above other
			// windows.
			public void windowDeactivated(WindowEvent e) {
			    toFront();
			}
		});
		// Packing first gives the dialog its final size, which centerWindow then uses.
		pack();

		UIUtils.centerWindow(this);
	}
	
	
	
	/**
	 * Create the panel that contains the product logo.
	 * 
	 * @return
	 */
	private JPanel createProductLogoPanel(){
		
		JPanel pnl = new JPanel();
		pnl.setBorder(new EmptyBorder(5, 50, 10, 0));
		pnl.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
		pnl.setOpaque(false);
		pnl.add(new JLabel(UIUtils.getIconImage(VCOTitleBarPanel.class, "/ch/dunes/gui/graphics/images/vmwareLogoAppHeader.png")));
		pnl.add(new JLabel(UIUtils.getIconImage(VCOTitleBarPanel.class, "/ch/dunes/gui/graphics/images/orchestratorLogo18.png")));
		return pnl;
	}
	
	
	/**
	 * Create an empty transparent panel of the given preferred size.
	 * 
	 * @return
	 */
	private JPanel createEmptyTransparentPanel(int width, int height){
		JPanel pnl = new JPanel();
		pnl.setOpaque(false);
		pnl.setPreferredSize(new Dimension(width,height));
		return pnl;
	}
	
	/**
	 * Creates the copyright area.
	 * 
	 * @return
	 */
	private JPanel createPatentArea() {
		
		JPanel pnl = new JPanel(new BorderLayout());
		pnl.setOpaque(false);
		pnl.setBorder(new EmptyBorder(0, 50, 15, 0));
		
		JPanel legalPanel = new JPanel(new GridBagLayout());
		legalPanel.setOpaque(false);
		
		//add panel generique
		GridBagConstraints constraints = new GridBagConstraints();
		// One constraints object serves both children and only gridx and gridy change, so both
		// span two columns with the same insets, fill and weight.
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.insets = new Insets(10, 0, 5, 20);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.1;
		
		// display all legal info
		JTextPane legalArea = new JTextPane();
		legalArea.setText(_localizator.getResourceString("LICENSE_NOTICE_ABOUT_PANEL"));
		legalArea.setFont(VCOFonts.LEGAL_ABOUT);
		legalArea.setOpaque(false);
		legalArea.setBorder(null);
		// A fully transparent background together with setOpaque(false) lets the gradient show
		// through the license text.
		legalArea.setBackground(new Color(0,0,0,0));
		legalArea.setEditable(false);
		legalArea.setForeground(Color.white);
		
		constraints.gridx = 0;
		// The license text sits in row 1 and the patents scroll pane in row 0, so the patents
		// appear above it even though they are added later.
		constraints.gridy = 1;
		legalPanel.add(legalArea, constraints);
	
		//PATENTS
		JTextArea patentsArea = new JTextArea();
		patentsArea.setLineWrap(true);
		patentsArea.setText(_localizator.getResourceString("PATENTS"));
		patentsArea.setEditable(false);
		
		JScrollPane scrollPane = new JScrollPane(patentsArea);
		scrollPane.setOpaque(false);
		// Equal preferred and minimum sizes keep GridBagLayout from shrinking the patents box
		// below 500x150.
		scrollPane.setPreferredSize(new Dimension(500, 150));
		scrollPane.setMinimumSize(new Dimension(500, 150));
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		legalPanel.add(scrollPane, constraints);
		pnl.add(legalPanel, BorderLayout.CENTER);
		
		// The action's name is the label shown on the link button; clicking it opens the same
		// address in a browser, and any failure is printed.
		JButton showDunesWebSite = UIUtils.createLinkButton(new AbstractAction("http://www.vendor.example") {
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				try {
					BrowserOpener.openUrl("http://www.vendor.example");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		showDunesWebSite.setUI(new ActionButtonUI(Color.white, VCOColors.LINK_COLOR_LIGHT, VCOColors.LINK_COLOR_LIGHT));
		
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		btnPanel.setOpaque(false);
		
		btnPanel.add(showDunesWebSite);
		pnl.add(btnPanel, BorderLayout.SOUTH);
		
		return pnl;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// The look and feel is set before any component is created so that every component picks
		// it up.
		VSOUIUtils.setVCONimbusLookAndFeel();
		
		JFrame mainFrame = new JFrame("TEST");
		mainFrame.setBounds(100,100,500,500);
		mainFrame.setVisible(true);
		JTextField field = new JTextField();
		mainFrame.getContentPane().add(field);
		
		VSOAboutPanel panel = new VSOAboutPanel(mainFrame);
		
		// The dialog is modal, so this call blocks until the dialog is disposed, and only then
		// does the process exit.
		panel.setVisible(true);
		System.exit(0);
	}
}
