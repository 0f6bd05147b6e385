package ch.dunes.gui;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.plaf.VCOProgressBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Dialog base class who can be integrated into an application helper class.
 * The dialog is shown during the execution of "stoppable" commands.
 */
public class ProcessDialogBase extends JDialog implements ActionListener {
	private final String stoppableText;

	private JLabel infoText;
	
	private boolean showProgressBar = true;
	
	/**
	 * Constructor which sets the parent frame and the title string.
	 */
	public ProcessDialogBase(Window w, String title, String text, final String stoppableText) {
		// Application modality blocks input to the other windows of the application while the
		// dialog is visible.
		super(w, Dialog.ModalityType.APPLICATION_MODAL);
		this.stoppableText = stoppableText;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setUndecorated(true);
		createUI(title, text);
		// The wait cursor is set after the UI is built and covers the whole dialog, including the
		// stop button.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Initializes the UI.
	 */
	private void createUI(String title, String text) {
		getContentPane().setLayout(new BorderLayout());
		setResizable(false);
		
		// adjust to VCO UI
		getContentPane().setBackground(VCOColors.POPUP.BACKGROUND);
		
		JPanel content = new JPanel(new BorderLayout());
		getContentPane().add(content, BorderLayout.CENTER);
		
		content.setBackground(VCOColors.POPUP.BACKGROUND);
		content.setBorder(BorderFactory.createLineBorder(VCOColors.POPUP.DARKBORDER, 1));
		
		//general panel
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.setBackground(VCOColors.POPUP.BACKGROUND);
		
		JLabel info = new JLabel(title);
		info.setFont(VCOFonts.PROCESSTITLE);
		info.setForeground(VCOColors.POPUP.TITLE);
		info.setOpaque(false);
		info.setVerticalAlignment(SwingConstants.TOP);
		mainPanel.add(info, BorderLayout.CENTER);
		
		infoText = new JLabel(text);
		infoText.setFont(VCOFonts.PROCESSTEXT);
		infoText.setForeground(VCOColors.POPUP.DESCRIPTION);
		infoText.setOpaque(false);
		infoText.setVerticalAlignment(SwingConstants.TOP);
		infoText.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));
		mainPanel.add(infoText, BorderLayout.SOUTH);
				
		addApplicationIcon(content);
		
		content.add(mainPanel, BorderLayout.CENTER);
		// The choice between stop button and progress bar is made here, during construction, so a
		// button is shown only when stoppableText is non-null.
		if (stoppableText != null) {
			JPanel southPanel = new JPanel(new BorderLayout());
			southPanel.setBorder(new SoloLineBorder(SwingConstants.NORTH, UIUtils.dunesGrayBorder));
			JButton b = UIUtils.createLinkButton(stoppableText, "cmd.stop", null, this);
			b.setBorder(null);
			southPanel.add(b, BorderLayout.EAST);
			content.add(southPanel, BorderLayout.SOUTH);
		} else {
		    // This reads the field's initial value of true, because createUI runs inside the
		    // constructor; later calls to addProgressBar or removeProgressBar do not change this
		    // dialog.
		    if(showProgressBar) {
		        content.add(createProgressBarComponent(), BorderLayout.SOUTH);
            }
		}
		pack();
		
		// adjust size 25%
        Dimension d = getSize();
        int w = d.width;
        if (w < 150)
            w = 150;
        w += (int)(w * .25);
        d.width = w;
        setSize(d);
		
		// Centering comes after setSize so that it uses the final width.
		UIUtils.centerWindow(this);
	}
	
	/**
	 * Sets the text to the info label.
	 */
	public void setInfoText(String txt) {
		infoText.setText(txt);
	}

	/**
	 * Tries to adds the application icon taken from an Application.
	 */
	private void addApplicationIcon(Container panel) {
		boolean iconSet = false;
		 
		// try to use application instance to set the icon
		try {
			// The Application class is looked up by name, so this code runs even when that class
			// is not on the classpath; in that case the exception is printed and the fallbacks
			// below are used.
			Class appClass = Class.forName("ch.dunes.gui.application.Application");
			if (appClass != null) {
				// get the application instance
				Method m = appClass.getMethod("getDefaultApplication", (Class[]) null);
				// invoke it
				Object app = m.invoke(appClass, (Object[]) null);
				if (app != null) {
					// try to get the icon from the app instance
					m = app.getClass().getMethod("getLargeIcon", (Class[]) null);
					Object icon = m.invoke(app, (Object[]) null);
					// The icon is used only when getLargeIcon returns an Icon; a null or any other
					// type leaves iconSet false.
					if (icon instanceof Icon) {
						// add the icon
						JLabel iconLabel = new JLabel((Icon) icon);
						panel.add(iconLabel, BorderLayout.WEST);
						iconLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, VCOColors.POPUP.DARKBORDER));
						
						// see if we should use the default app color
						Color c = UIManager.getColor("ch.dunes.application.color");
						if (c != null) {
							iconLabel.setOpaque(true);
							iconLabel.setBackground(c);
						}
						iconSet = true;
					}
				}
			}
		} catch (Exception ex){
		    ex.printStackTrace();
		}
		
		// The system properties are a fallback; they are consulted only when the application icon
		// was not added.
		if (!iconSet) {
			// use the system property (if any) to add the icon or custom component
			String iName = System.getProperty("ch.dunes.ProcessDialog.iconName");
			// The iconName property takes precedence, and componentClass is read only when
			// iconName is absent.
			if (iName != null) {
				ImageIcon imageIcon = UIUtils.getIconImage(this, iName);
				if (imageIcon != null) {
					JLabel iconLabel = new JLabel(imageIcon);
					panel.add(iconLabel, BorderLayout.WEST);
					// nicer border
					Border in = BorderFactory.createEmptyBorder(0, 10, 0, 10); 
					Border out = new SoloLineBorder(SwingConstants.EAST, UIUtils.dunesGrayBorder);
					Border out2 = new SoloLineBorder(SwingConstants.EAST, UIUtils.dunesControlBackground);
					Border full = BorderFactory.createCompoundBorder(out, in);
					Border full2 = BorderFactory.createCompoundBorder(out2, full); 
					iconLabel.setBorder(full2);
					
					// see if we should use the default app color
					Color c = UIManager.getColor("ch.dunes.application.color");
					if (c != null) {
						iconLabel.setOpaque(true);
						iconLabel.setBackground(c);
					}
				}
			} else {
				// get the component classname
				String componentClassName = System.getProperty("ch.dunes.ProcessDialog.componentClass");
				if (componentClassName != null) {
					try {
						Class clazz = Class.forName(componentClassName);
						// The class must be a Component with a public no-argument constructor; any
						// failure is printed and no component is added.
						Component cmp = (Component)clazz.newInstance();
						cmp.setPreferredSize(new Dimension(100, 100));
						panel.add(cmp, BorderLayout.WEST);
					} catch (Exception e) {
					    e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Method to be overriden if "autostoppable" is enabled in order to stop the process
	 * when the stop button is hit;
	 */
	protected void stopProcess() {
	}

	/**
	 * Handler for the button click.
	 */
	public void actionPerformed(ActionEvent e) {
		String am = e.getActionCommand();
		// Only the stop button created in createUI sends "cmd.stop"; stopProcess runs before the
		// dialog is disposed.
		if (am.equals("cmd.stop")) {
			stopProcess();
			dispose();
		}
	}

	/**
	 * Creates and returns the progress bar component.
	 */
	private JComponent createProgressBarComponent() {
		JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
		// The bar is indeterminate, so the 0 to 1000 range set below is not displayed while this
		// mode is on.
		progressBar.setIndeterminate(true);
		progressBar.setMaximum(1000);
		progressBar.setMinimum(0);
		
		Border out = new SoloLineBorder(SwingConstants.NORTH, VCOColors.POPUP.DARKBORDER);
		Border in = new EmptyBorder(0, 0, 0, 0);
		progressBar.setBorder(new CompoundBorder(out, in));
		
		progressBar.setForeground(Color.ORANGE);
		progressBar.setBackground(new Color(0x132c3f));
		JPanel panel = new JPanel(new GridLayout(1, 1));
		panel.add(progressBar);
		panel.setOpaque(false);
		progressBar.setUI(new VCOProgressBarUI());
		return panel;
	}

	/**
	 * This flag is read only in createUI during construction, so changing it on an existing dialog
	 * has no visible effect.
	 */
	public void addProgressBar() {
		showProgressBar = true;
	}

	public void removeProgressBar() {
		showProgressBar = false;
	}
}
