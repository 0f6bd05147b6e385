package ch.dunes.gui;

import ch.dunes.util.DynamicInfo;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * The panel showing information about application. 
 * Name, version, build ... 

 */
public class AboutPanel extends JDialog implements ActionListener {

	/** The picture associated to this about panel */
	private ImageIcon icon = null;

	/** The title (name) of application */
	private String title = null;

	/** The version string */
	private String version = null;

	/** The information string. 'Description', 'vendor', 'copyrights' */
	private String info = null;

	/**
	 * The buildNumber of application
	 */
	private String buildNumber = null;

	/**
	 * The build date of application
	 */
	private String buildDate = null;

	/**
	 * The font for small info
	 */
	private Font smallFont = null;

	/**
	 * The button showing the ok label
	 */
	private JButton okButton = null;

	/**
	 * Constructor of the panel.
	 * 
	 * @param title the name of application
	 * @param version the version string
	 * @param info the information string. Vendor and copyrights ...
	 * @param imgRes the resource picture associated to this application.
	 */
	public AboutPanel(JFrame parent, String imgRes, String title, String version, String info) {
		// modal dialog
		super(parent, true);

		// The icon lookup needs a component to resolve the resource against; without a parent
		// frame the dialog itself is used.
		Object request = parent;
		if (request == null)
			request = this;

		this.icon = UIUtils.getIconImage(request, imgRes);
		this.title = title;
		this.version = version;
		this.info = info;
		// check the environment
		if (DynamicInfo.getApplicationVersion() != null)
			this.version = DynamicInfo.getApplicationVersion();

		// Bold 9 point font in the application font family, used only for the info line at the
		// bottom.
		this.smallFont = new Font(UIUtils.getFontFamilyName(), Font.BOLD, 9);

		// build the user interface
		createUI();

		this.setResizable(false);
	}

	/**
	 * Read the build number and the build date of application. 
	 */
	private void readAppInfo() {
		// Get the build number
		buildNumber = DynamicInfo.getBuildNumber();
		buildDate = DynamicInfo.getBuildDate();

		// Missing build data falls back to fixed placeholder texts instead of null.
		if (buildNumber == null)
			buildNumber = "Internal";
		if (buildDate == null)
			buildDate = "Unknown";
	}

	/**
	 * Create the User Interface of the window.
	 */
	public void createUI() {

		// Must run before the labels are built, so the build number label never shows null.
		readAppInfo();

		// This size is provisional; show() packs the dialog and then forces the width back to 300.
		this.setSize(300, 200);

		this.getContentPane().setLayout(new BorderLayout());

		JLabel nameLabel = new JLabel(this.title);
		nameLabel.setFont(UIUtils.getTitleTextFont());
		Border outBorder = new SoloLineBorder(SwingConstants.SOUTH, UIUtils.dunesGrayBorder, 1);
		Border inBorder = new javax.swing.border.EmptyBorder(8, 8, 8, 8);
		Border fullBorder = new javax.swing.border.CompoundBorder(outBorder, inBorder);
		nameLabel.setBorder(fullBorder);
		nameLabel.setBackground(UIUtils.dunesGray50);
		nameLabel.setOpaque(true);
		nameLabel.setForeground(UIUtils.dunesGrayText);

		nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.getContentPane().add(nameLabel, BorderLayout.NORTH);

		JLabel infos = new JLabel(this.info);
		infos.setFont(smallFont);
		infos.setBorder(new javax.swing.border.EmptyBorder(4, 4, 4, 4));
		infos.setBackground(UIUtils.dunesGrayBorder);
		infos.setOpaque(true);
		infos.setForeground(UIUtils.dunesControlBackground);

		infos.setVerticalAlignment(SwingConstants.BOTTOM);
		this.getContentPane().add(infos, BorderLayout.SOUTH);

		JPanel main = new JPanel(new BorderLayout());
		main.setBackground(UIUtils.dunesGray50);

		JLabel imageLabel = new JLabel(this.icon);
		imageLabel.setVerticalAlignment(SwingConstants.CENTER);
		imageLabel.setBorder(new javax.swing.border.EmptyBorder(16, 16, 16, 16));
		main.add(imageLabel, BorderLayout.WEST);

		// the middle part, showing version string ...
		JPanel middle = new JPanel(new BorderLayout());
		middle.setBackground(UIUtils.dunesGray50);

		JLabel versionLabel = new JLabel(this.version);
		versionLabel.setFont(UIUtils.getNormalTextFont());
		outBorder = new SoloLineBorder(SwingConstants.WEST, UIUtils.dunesGrayBorder, 1);
		inBorder = new EmptyBorder(2, 4, 0, 0);
		fullBorder = new CompoundBorder(outBorder, inBorder);
		versionLabel.setBorder(fullBorder);
		versionLabel.setForeground(UIUtils.dunesGrayText);
		versionLabel.setHorizontalAlignment(SwingConstants.LEFT);
		versionLabel.setVerticalAlignment(SwingConstants.TOP);

		middle.add(versionLabel, BorderLayout.NORTH);

		// inner panel with JVM version, and BuildNumber
		JPanel inner = new JPanel(new GridLayout(2, 1));
		inner.setOpaque(false);
		// Reads the running JVM version at build time of the dialog, not the application's own
		// version.
		JLabel jvmVersion = new JLabel("Java VM : " + System.getProperty("java.version"));
		jvmVersion.setFont(UIUtils.getNormalTextFont());
		inBorder = new EmptyBorder(2, 2, 0, 2);
		jvmVersion.setBorder(inBorder);
		jvmVersion.setForeground(UIUtils.dunesGrayText);
		jvmVersion.setHorizontalAlignment(SwingConstants.RIGHT);
		jvmVersion.setVerticalAlignment(SwingConstants.TOP);
		inner.add(jvmVersion);

		JLabel builderInfo = new JLabel("Build Number : " + buildNumber);
		builderInfo.setFont(UIUtils.getNormalTextFont());
		inBorder = new EmptyBorder(2, 2, 0, 2);
		builderInfo.setBorder(inBorder);
		builderInfo.setForeground(UIUtils.dunesGrayText);
		builderInfo.setHorizontalAlignment(SwingConstants.RIGHT);
		builderInfo.setVerticalAlignment(SwingConstants.TOP);
		inner.add(builderInfo);

		middle.add(inner, BorderLayout.SOUTH);

		main.add(middle, BorderLayout.CENTER);

		// the okPanel
		JPanel okPanel = new JPanel();
		okPanel.setLayout(new BorderLayout());
		// These borders are built but never attached, and okPanel is never added to the dialog.
		outBorder = new SoloLineBorder(SwingConstants.WEST, UIUtils.dunesControlBackground, 1);
		inBorder = new EmptyBorder(2, 4, 0, 0);
		fullBorder = new CompoundBorder(outBorder, inBorder);

		this.getContentPane().add(main, BorderLayout.CENTER);
		// A click anywhere on the dialog surface closes it.
		this.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				dispose();
			}
		});

		this.addWindowListener(new WindowAdapter() {

			/**
			 * @see java.awt.event.WindowListener#windowClosing(WindowEvent)
			 */
			public void windowClosing(WindowEvent e) {
				dispose();
			}

			// Whenever the dialog loses activation it brings itself back to the front.
			public void windowDeactivated(WindowEvent e) {
				toFront();
			}
		});

	}

	/**
	 * @see java.awt.Component#show()
	 */
	public void show() {

		// pack() computes the natural height from the content; the width is then fixed to 300 so
		// long texts do not widen the dialog.
		this.pack();
		this.setSize(300, this.getHeight());
		UIUtils.centerWindow(this);
		// The dialog is modal, so this call blocks until it is disposed.
		super.show();
	}

	/**
	 * Never called. There is no button.
	 */
	public void actionPerformed(ActionEvent e) {
		// okButton is never created, so this comparison only matches a null source.
		if (e.getSource() == okButton)
			dispose();
	}

	public static void main(String[] args) {

		UIUtils.setDunesLookAndFeel();

		// frame
		javax.swing.JFrame f = new javax.swing.JFrame("TEST");
		f.setBounds(100, 100, 500, 500);
		f.show();
		javax.swing.JTextField file = new javax.swing.JTextField();
		f.getContentPane().add(file);
		AboutPanel panel =
			new AboutPanel(
				f,
				"/ch/dunes/sops/resources/images/DT_ICO_32-32_INVENT_TRANS.gif",
				"Inventory",
				"Version 1.1 Beta",
				"(c) Copyrights Example Corp 2004");
		// Blocks until the modal dialog closes, after which the test program exits.
		panel.show();
		System.exit(0);
	}

}
