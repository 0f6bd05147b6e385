/*
 * Frame that shows an HTML string in a read-only editor and lets the user print it, save it to a
 * file or hide the window. showPrintPanel reuses one shared instance: it loads the new HTML, keeps
 * the raw string for saving, then sizes and shows the frame. The button handler dispatches on
 * action commands. printContent prints the editor as a single page through this class's own print
 * method, and saveContent writes the kept string to a chosen file.
 */
package ch.dunes.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.html.HTMLEditorKit;

public class PrintPanel extends JFrame
	implements HyperlinkListener, ActionListener, Printable
{
	/**
	 * Created on first use by getCommonPanel and not replaced afterwards, so every showPrintPanel
	 * call shows the same window.
	 */
	private static PrintPanel _shared = null;

	private HTMLEditorKit htmlKit = null;
	private JEditorPane editorPane = null;
	/**
	 * The raw string last passed to displayHtmlContent, kept even when parsing fails; saveHtmlFile
	 * writes this, not the editor's document.
	 */
	private String currentHtml = null;
    private JButton printButton = null;
    private JButton saveButton = null;
    private JButton closeButton = null;

    public PrintPanel()
    {
        this.setTitle(getResourceString("PRINT"));
        createUI();
    }

    private static PrintPanel getCommonPanel()
    {
        if (_shared == null)
        {
            _shared = new PrintPanel();
        }
        return _shared;
    }

	/**
	 * Replaces whatever the shared window showed before and brings it up again.
	 */
	public static void showPrintPanel(String htmlContent)
	{
		PrintPanel p = getCommonPanel();
		p.displayHtmlContent(htmlContent);
		p.show();
	}
	
	private void displayHtmlContent(String htmlContent)
	{
		currentHtml = htmlContent;
        try
        {
            // setEditorKit gives the pane a fresh empty document, so the old page is dropped
            // before the new one is read at offset 0.
            htmlKit = new HTMLEditorKit();
            editorPane.setEditorKit(htmlKit);
            BufferedReader in = new BufferedReader(new StringReader(htmlContent));
            htmlKit.read(in, editorPane.getDocument(), 0);
        }
        catch(Exception e)
        {
			// On a parse failure the stack trace is shown inside the pane as HTML instead of being
			// thrown.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String errors = sw.toString();
            editorPane.setText("<H1>Error processing view !</H1><p><code>" + errors + "</code>");
        }
	}
	
    /**
     * Width comes from pack, while the frame sits at (4, 4) and takes half the screen height, for
     * example 540 pixels on a screen 1080 pixels high.
     */
    public void show()
    {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        pack();
        int w = getWidth();
        setBounds(4, 4, w, screen.height / 2);
        super.show();
    }

    private void createUI()
    {
        getContentPane().setLayout(new BorderLayout());
		htmlKit = new HTMLEditorKit();
		editorPane = new JEditorPane();
		editorPane.setEditorKit(htmlKit);
        editorPane.setEditable(false);
		editorPane.setBackground(Color.white);
		editorPane.addHyperlinkListener(this);
		JScrollPane scroll = new JScrollPane(editorPane);
		scroll.setBorder(UIUtils.getSoftBevelBorder(BevelBorder.LOWERED, UIUtils.dunesGray50));
		getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(getButtonsComponent(), BorderLayout.SOUTH);
		// Placeholder page shown until displayHtmlContent loads real content.
		String loadingText = "Loading...";
		BufferedReader in =
			new BufferedReader(
				new StringReader(
					"<HTML><TITLE>"
						+ loadingText
						+ "</TITLE><BODY><h1>" 
						+ loadingText
						+ "</h1></BODY></HTML>"));

		try
		{
			htmlKit.read(in, editorPane.getDocument(), 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Handles only ACTIVATED events whose URL was not resolved, building a URL from "./" plus the
     * link description; a malformed result is printed and the method returns.
     */
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        URL url = e.getURL();
        String path = e.getDescription();
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && url == null)
        {
            try
            {
                url = new URL("./" + path);
            }
            catch(MalformedURLException ex)
            {
                ex.printStackTrace();
                return;
            }
        }
	}

	
	/**
	 * Returns the key itself, so titles and labels show keys such as "PRINT" and "SAVE_ACTION"
	 * literally.
	 */
	public String getResourceString(String value)
	{
		return value;
	}
	

    /**
     * The mnemonic is the label's first character, so the label must not be empty. A pos of 0
     * gives a one-pixel empty left edge, and any other pos gives a SoloLineBorder on the WEST side
     * in dunesGrayText. Both are padded inside by 4 pixels left and right.
     */
    private JButton getCommonButton(String name, String cmd, int pos)
    {
        JButton result = UIUtils.createLinkButton(name, cmd, null, this);
        result.setMnemonic(name.charAt(0));
        result.setToolTipText("");
        result.setHorizontalAlignment(JButton.LEFT);
        result.setBorderPainted(true);
        Border outB = null;
        if (pos != 0)
        {
            outB =
                new SoloLineBorder(
                    SwingConstants.WEST,
                    UIUtils.dunesGrayText,
                    1);
        }
        else
        {
            outB = new EmptyBorder(0, 1, 0, 0);
        }
        Border intB = BorderFactory.createEmptyBorder(0, 4, 0, 4);
        Border fullBorder = BorderFactory.createCompoundBorder(outB, intB);
        result.setBorder(fullBorder);
        return result;
    }


    /**
     * equalizeButtonSizes reads all three buttons, so it must run after they are built. The rigid
     * areas leave 1 pixel before Print, 35 between Print and Save, 5 between Save and Close, and 5
     * after Close.
     */
    private JComponent getButtonsComponent()
    {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setOpaque(true);
        buttonPanel.setBackground(UIUtils.dunesGray50);
        buttonPanel.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(1, 0)));
        String title = getResourceString("PRINT_ACTION");
        printButton = getCommonButton(title, "cmd.print", 0);
        buttonPanel.add(printButton);
        buttonPanel.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(35, 0)));
        title = getResourceString("SAVE_ACTION");
        saveButton = getCommonButton(title, "cmd.save", 2);
        buttonPanel.add(saveButton);
        buttonPanel.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(5, 0)));
        title = getResourceString("CLOSE_ACTION"); 
        closeButton = getCommonButton(title, "cmd.close", 3);
        buttonPanel.add(closeButton);
        buttonPanel.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(5, 0)));
	    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        equalizeButtonSizes();
        return buttonPanel;
    }


    /**
     * Gives the three buttons one shared size so BoxLayout lays them out alike: the widest and
     * tallest label bounds, plus the save button's border insets, plus 24 by 6 pixels. For a
     * widest label 70 pixels wide and insets of 5 left and 4 right, the width is 70 + 9 + 24 =
     * 103.
     */
    private void equalizeButtonSizes()
    {
		String[] lab =
			{ saveButton.getText(), printButton.getText(), closeButton.getText() };
		Dimension maxSize = new Dimension(0, 0);
        java.awt.geom.Rectangle2D textBounds = null;
        FontMetrics metrics = saveButton.getFontMetrics(saveButton.getFont());
        Graphics g = this.getGraphics();
		for (int i = 0; i < lab.length; i++)
		{
            textBounds = metrics.getStringBounds(lab[i], g);
            maxSize.width = Math.max(maxSize.width, (int) textBounds.getWidth());
			maxSize.height = Math.max(maxSize.height, (int)textBounds.getHeight());
		}
        Insets insets = saveButton.getBorder().getBorderInsets(saveButton);
        maxSize.width += insets.left + insets.right + 24;
        maxSize.height += insets.top + insets.bottom + 6;
        // Each button gets its own copy, so no two of them hold the same mutable Dimension.
        saveButton.setPreferredSize((Dimension) maxSize.clone());
        saveButton.setMaximumSize((Dimension) maxSize.clone());
        printButton.setPreferredSize((Dimension) maxSize.clone());
        printButton.setMaximumSize((Dimension) maxSize.clone());
        closeButton.setPreferredSize((Dimension) maxSize.clone());
        closeButton.setMaximumSize((Dimension) maxSize.clone());
    }

    /**
     * Close only hides the frame, so the shared instance and its content remain for the next
     * showPrintPanel.
     */
    public void actionPerformed(ActionEvent e)
    {
        String action = e.getActionCommand();
        if (action.equals("cmd.print"))
		{
            printContent();
		}
        else if (action.equals("cmd.save"))
        {
            saveContent();
		}
        else if (action.equals("cmd.close"))
		{
            this.setVisible(false);
		}
    }
    

    /**
     * Nothing is printed if the user cancels the print dialog; printer errors go to standard
     * output.
     */
    private void printContent()
    {
		PrinterJob printJob = PrinterJob.getPrinterJob();
		printJob.setPrintable(this);
		if (printJob.printDialog())
		{
			try
			{
				printJob.print();
			}
			catch (PrinterException pe)
			{
				System.out.println("Error printing: " + pe);
			}
		}
    }
    
	/**
	 * Only page index 0 exists, and every later index returns NO_SUCH_PAGE, which ends the job.
	 * The editor is drawn from the top left corner of the imageable area.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
	{
        if (pageIndex > 0)
        {
            return(Printable.NO_SUCH_PAGE);
        }
        else
        {
            Graphics2D g2d = (Graphics2D) g;
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            // Double buffering is switched off during printing so the editor paints straight onto
            // the printer graphics, then switched back on.
            disableDoubleBuffering(editorPane);
            editorPane.print(g2d);
            enableDoubleBuffering(editorPane);
            return(Printable.PAGE_EXISTS);
        }
	}

	/**
	 * The setting belongs to the RepaintManager, so it affects every component that manager
	 * repaints, not just c.
	 */
	public static void disableDoubleBuffering(Component c)
	{
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(false);
	}
	
	
	public static void enableDoubleBuffering(Component c)
	{
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(true);
	}

    
    /**
     * The chooser opens in the platform's default directory. On a write failure, a dialog shows
     * the error resource keys with a single OK action.
     */
    private void saveContent()
    {
		File file = FileSystemView.getFileSystemView().getDefaultDirectory();
		String path = file.getAbsolutePath();
		final JFileChooser chooser = new JFileChooser(path);
		int returnVal = chooser.showSaveDialog(UIUtils.getParentFrame(this));
		if(returnVal == JFileChooser.APPROVE_OPTION) 
		{
			File f = chooser.getSelectedFile();
			String fName = f.getAbsolutePath(); 
			try
            {
        		saveHtmlFile(fName);
	        }
	        catch (Exception e)
	        {
                String frameTitle = "";
                String title = getResourceString("SAVE_ERROR_TITLE");
                String text = getResourceString("SAVE_ERROR_TEXT");
                String[] actions = { getResourceString("OK_TITLE") };
                int[] result = { 0 };
                DunesDialog2.runQuestionDialog(
                    UIUtils.getParentFrame(this),
                    frameTitle,
                    title,
                    text,
                    actions,
                    result);
            }
		}
    }
    

    /**
     * Adds ".html" unless the path already ends in "html" or "htm": "report" becomes "report.html"
     * and "page.htm" is kept. The check has no dot, so "myhtml" is kept too. An existing file is
     * overwritten.
     */
    private void saveHtmlFile(String path) throws IOException
    {
    	String pathFile = null;
    	if (!path.endsWith("html") && !path.endsWith("htm"))
		{
    		pathFile = path + ".html"; 
    	}
        else
        {
            pathFile = path;
        }
        FileWriter writer = new FileWriter(new File(pathFile), false);
        StringReader reader = new StringReader(currentHtml);
        // Copies one character at a time until read returns -1, then flushes and closes both
        // streams.
        int val = 0;
        do
        {
           val = reader.read();
           if (val != -1)
           {
              writer.write(val);
           }
        } while (val != -1);
        writer.flush();
        reader.close();
        writer.close();
    }
    
}
