/*
 * Shows a three-part dotted version as three clickable buttons, a "locally modified" note and a
 * warning icon, plus an optional history link, and lets the user raise one part of the version.
 * The buttons themselves hold the current version: setVersion splits a string into their texts and
 * getVersion joins the trimmed texts back. A click opens a VersionComment dialog next to the
 * clicked button. Unless that dialog is canceled, the field replaces its history with one built by
 * VersionHistoryHelper from the element, the dialog's next version and comment, and the user's
 * display name, then shows the new version. setVersionHistory must run before setVersion, which
 * reads the history's last item.
 */
package ch.dunes.gui.version;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.workflow.editor.WorkflowEditorPanel;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistory.Part;
import ch.dunes.model.dunes.VersionHistoryHelper;
import ch.dunes.model.dunes.VersionHistoryItem;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

// The version string changes as the user clicks on the "+" buttons.
public class VersionField extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Strings come from the workflow editor's bundle, loaded through that class's loader; they
     * give the warning tooltip and the history link text.
     */
    private static Localizator _localizator = new Localizator(WorkflowEditorPanel.class.getClassLoader(),"ch/dunes/gui/workflow/editor/Editor");

    private JButton m_buttonMajor;
    private JButton m_buttonMinor;
    private JButton m_buttonSubminor;
    private JLabel m_fullString;
    private JLabel m_locallyModified;
	private IVSOFactoryClient factory;
	private VersionHistory versionHistory;
	private JLabel revertedWorkflowLbl;
	private IVersionable element;

	public VersionHistory getVersionHistory() {
		return versionHistory;
	}
	// create a copy which is local
	public void setVersionHistory(VersionHistory versionHistory) {
		// The field keeps its own history, named "local" and filled from the given history's XML
		// content instead of holding the caller's object; a null argument leaves an empty local
		// history.
		this.versionHistory = new VersionHistory("local");
		if (versionHistory != null) {
			this.versionHistory.setXmlContent(versionHistory.getXmlContent());
		}
	}

	public void setElement(IVersionable element) {
		this.element = element;
	}

	public VersionField() {
        super();
        // A null target means no history link is added.
        initiallize(null);
    }
    public VersionField(ActionListener target) {
    	super();
    	initiallize(target);
    }
	private void initiallize(ActionListener target) {
        setLayout(new BorderLayout());
        setOpaque(false);
        setName("versionFieldName");
        
        // Zero gaps keep buttons and dots packed as "a.b.c", followed by the modified note and the
        // warning icon.
        JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        leftPanel.setOpaque(false);
        m_buttonMajor = getPlusButton();
        m_buttonMajor.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	// Each button passes its own screen location, so the dialog opens beside it, and
            	// the version part it stands for.
            	handleIncrementVersion(m_buttonMajor.getLocationOnScreen(), Part.Major);
            }
        });
        leftPanel.add(m_buttonMajor);
        leftPanel.add(getPointLabel());
        m_buttonMinor = getPlusButton();
        m_buttonMinor.setName("m_buttonMinor");
        m_buttonMinor.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	handleIncrementVersion(m_buttonMinor.getLocationOnScreen(), Part.Minor);
            }
        });
        leftPanel.add(m_buttonMinor);
        leftPanel.add(getPointLabel());
        m_buttonSubminor = getPlusButton();
        m_buttonSubminor.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	handleIncrementVersion(m_buttonSubminor.getLocationOnScreen(), Part.Micro);
            }
        });
        leftPanel.add(m_buttonSubminor);
        m_fullString = getCommonLabel();
        m_fullString.setForeground(UIUtils.dunesGrayText);
        m_fullString.setOpaque(false);
        
        leftPanel.add(new JLabel(" "));
        m_locallyModified = new JLabel();
        m_locallyModified.setName("m_locallyModifiedVersionField");
        m_locallyModified.setFont(VCOFonts.GLOBALBOLD);
        leftPanel.add(m_locallyModified);

        revertedWorkflowLbl = new JLabel();
        revertedWorkflowLbl.setIcon(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/warning_xtra_small.png"));
        revertedWorkflowLbl.setToolTipText(_localizator.getResourceString("VERSION_NOT_LATEST"));
        // Hidden until setVersion finds the shown version differs from the history's last version.
        revertedWorkflowLbl.setVisible(false);
        leftPanel.add(revertedWorkflowLbl);

        add(leftPanel, BorderLayout.WEST);

        // The history link exists only with a target, built from the localized label, the command
        // name, an icon and that target.
        if (target!=null) {
	        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	        rightPanel.setOpaque(false);
	        rightPanel.setEnabled(true);
	        JButton btn = UIUtils.createLinkButton(_localizator.getResourceString("VERSION_SHOW_CMD"), "cmd.showVersionHistory", "/ch/dunes/gui/graphics/buttons/History16x.png", target);
	        btn.setBorder(null);
	        btn.setMargin(new Insets(0, 0, 0, 0));
	        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	        rightPanel.add(btn);
	        add(rightPanel, BorderLayout.EAST);
        }
	}
	// Generate the version string.
    private void updateFullString()
    {
    	m_fullString.setText(getVersion());
    }
    public void setEnabled(boolean enabled)
    {
        // The three buttons are switched too, so a disabled field cannot start an increment.
        super.setEnabled(enabled);
        m_buttonMajor.setEnabled(enabled);
        m_buttonMinor.setEnabled(enabled);
        m_buttonSubminor.setEnabled(enabled);
    }
    public void setFactory(IVSOFactoryClient factory) {
    	this.factory = factory;
    }
    public void setVersion(String value, boolean isLocallyModified)
    {
        // A null version is shown as "0.0.0".
        if(value == null)
            value = "0.0.0";
        
        VersionHistoryItem lastVersion = this.getVersionHistory().getLastVersion();
        if (lastVersion!=null) {
        	// Plain string comparison, done before any parsing: with last history version "1.2.0",
        	// showing "1.1.0" or even "1.2" makes the warning visible.
        	revertedWorkflowLbl.setVisible(!lastVersion.getVersion().equals(value));
        } else {
        	revertedWorkflowLbl.setVisible(false);
        }
        
        // StringTokenizer skips empty tokens and missing parts become "0", so "2.5" gives 2,5,0
        // and "1..3" gives 1,3,0; tokens after the third are ignored; the spaces pad the button
        // text.
        StringTokenizer token = new StringTokenizer(value, ".");
        for(int pos = 0; pos < 3; pos++)
        {
            String val = "0";
            if(token.hasMoreTokens())
                val = token.nextToken();
            switch(pos)
            {
            case 0:
                m_buttonMajor.setText(" " + val + " ");
                break;

            case 1:
                m_buttonMinor.setText(" " + val + " ");
                break;

            case 2:
                m_buttonSubminor.setText(" " + val + " ");
                break;
            }
        }
        updateFullString();

        // The note text is fixed English, not taken from the localizator.
        if(isLocallyModified)
            m_locallyModified.setText("Version not incremented");
        else
            m_locallyModified.setText("");
    }
    public String getVersion()
    {
        // Trimming removes the padding added in setVersion, so a three-part string round-trips
        // unchanged.
        String ret = m_buttonMajor.getText().trim() + "." + m_buttonMinor.getText().trim() + "." + m_buttonSubminor.getText().trim();
        return ret;
    }
    private JLabel getPointLabel()
    {
        JLabel label = new JLabel(".");
        label.setFont(VCOFonts.FIELD);
        label.setBorder(new EmptyBorder(0, 2, 0, 2));

        label.setVerticalAlignment(SwingConstants.BOTTOM);
        return label;
    }
    private JLabel getCommonLabel()
    {
        JLabel label = new JLabel();
        label.setBorder(new EmptyBorder(0, 4, 0, 4));
        label.setVerticalAlignment(SwingConstants.BOTTOM);
        label.setOpaque(false);
        label.setBackground(Color.RED);

        return label;
    }
    private JButton getPlusButton()
    {
        JButton button = new JButton("");
        button.setFocusPainted(false);
        // The client property asks the look and feel for its small button variant;
        // updateComponentTreeUI reapplies the UI so the property takes effect.
        button.putClientProperty("JComponent.sizeVariant", "small");
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        SwingUtilities.updateComponentTreeUI(button);
        button.setFocusable(false);
        return button;
    }
	/**
	 * The dialog's isCanceled, nextVersion and comment fields are read right after it is
	 * constructed, with the current version and the local history as its input.
	 */
	private void handleIncrementVersion(Point point, Part versionPart) {
		VersionComment dialog = null;
		Window w = UIUtils.getParentWindow(this);
		if (w instanceof Frame) {
			dialog = new VersionComment((Frame) w, point, this.getVersion(), versionPart, this.getVersionHistory());
		} else if (w instanceof Dialog) {
			dialog = new VersionComment((Dialog) w, point, this.getVersion(), versionPart, this.getVersionHistory());
		}
		if (!dialog.isCanceled) {
			// Any failure while fetching the user, including no factory being set, is printed and
			// the increment still goes ahead with an empty name.
			String username = ""; 
			try {
				// get the username
				username = factory.getVSOUser().getDisplayName();
			} catch (Exception e) {
				System.err.println("Error : " + e.getMessage());
				e.printStackTrace();
			}
			
			// increment the version
			this.versionHistory = VersionHistoryHelper.incrementVersion(element, dialog.nextVersion, dialog.comment, username);
	        // Runs after the history is replaced, so the warning check compares nextVersion with
	        // the new last version; the locally-modified note is cleared.
	        setVersion(dialog.nextVersion, false);
		}
	}
}
