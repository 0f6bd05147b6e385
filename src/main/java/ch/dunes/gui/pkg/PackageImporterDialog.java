/*
 * Modal Swing dialog that lets a user confirm a package import. showImporter loads the package
 * either from a local file or from the server through the factory client. It then builds the
 * dialog with a header naming the file and package, fills a PackageImportView with the package
 * elements, and blocks in showChooser until a button press or the window closing sets resultValue.
 * Button clicks and window closing both flow into windowAction, which maps the clicked button to
 * its entry in returnValues and disposes the dialog. The caller gets the PackageImport back only
 * when that value is not -1.
 */
package ch.dunes.gui.pkg;

import ch.dunes.gui.HyperTextArea;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.io.ByteArrayHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.vso.plaf.VSOUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("javadoc")
public class PackageImporterDialog extends JDialog {


    private static final long serialVersionUID = 1L;
    private static final Localizator _localizator = new Localizator(PackageImportView.class
            .getClassLoader(), "ch/dunes/gui/pkg/PackageImportView");

    /**
     * Written by windowAction or disposeWithValue before the dialog closes and read by
     * showChooser; it stays -1 unless a non-cancel button is pressed.
     */
    public int resultValue = DEFAULT_RESULT_VALUE;

    private Component initialFocusOwner = null;

    /**
     * buttons, names and returnValues are parallel arrays: the button at index t yields
     * returnValues[t] when clicked.
     */
    private JButton[] buttons = null;
    private String[] names = null;
    private int[] returnValues = null;

    private Component content;
    private HyperTextArea headerArea;


    /**
     * Action command that windowAction treats as a cancel whatever the event source; closing the
     * window fires it.
     */
    private static String DEFAULT_ACTION = "cmd.action.cancel";
    private static int DEFAULT_RESULT_VALUE = -1;


    public PackageImporterDialog(final Frame parent) {
        super(parent, _localizator.getResourceString("DIALOG_TITLE"), true);
        initizlize();
    }

    public PackageImporterDialog(final Dialog parent) {
        super(parent, _localizator.getResourceString("DIALOG_TITLE"), true);
        initizlize();
    }

    private void initizlize() {
        final String[] actions = {
                _localizator.getResourceString("CANCEL"),
                _localizator.getResourceString("ACCEPT"), };
        // Index 0 is Cancel, mapped to -1, and index 1 is Accept, mapped to 1, so only Accept
        // makes showChooser return something other than -1.
        final int[] options = { -1, 1, };

        setButtonNames(actions);
        setButtonValues(options);
        // The buttons must exist before initComponents runs, because it lays them out and picks
        // buttons[0] for initial focus.
        initComponents();
        pack();
    }

    @Override
    public void pack() {
        super.pack();
        // Widens the packed size by 200 pixels and keeps the height, so a packed 400x300 dialog
        // becomes 600x300.
        final int w = this.getWidth();
        final int h = this.getHeight();
        this.setSize((w + 200), h);
    }

    private void setButtonNames(final String[] names) {
        this.names = names;
        buttons = new JButton[names.length];
        for (int t = 0; t < names.length; t++) {
            buttons[t] = getCommonButton(names[t], t);
        }
    }

    private void setButtonValues(final int[] values) {
        this.returnValues = values;
    }

    private JButton getCommonButton(final String name, final int pos) {
        final String cmd = "cmd.pos." + pos;
        final JButton result = UIUtils.createButton(name, cmd, null, this);
        // The mnemonic is the first character of the localized label.
        result.setMnemonic(name.charAt(0));
        // Every button routes through windowAction, which finds the button's index by identity.
        result.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                windowAction(event);
            }
        });
        return result;
    }

    /*
     * All UI stuff to do is handled in this method.
     */
    private void initComponents() {


        this.setResizable(true);
        final Container mainC = this.getContentPane();
        mainC.setBackground( VCONimbusStyle.PANEL_BACKGROUND );
        mainC.setLayout(new BorderLayout());

        getAccessibleContext().setAccessibleDescription("Dunes dialog frame");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(final WindowEvent event) {
                // Focus is requested on first open, and then the field is cleared so that no later
                // event repeats it.
                if (initialFocusOwner != null) {
                    initialFocusOwner.requestFocus();
                    initialFocusOwner = null;
                }
            }
            @Override
            public void windowClosing(final WindowEvent event) {
                final Window w = event.getWindow();
                // Closing the window becomes a synthetic cancel action, so it ends with
                // resultValue -1 and follows the same dispose path as the buttons.
                final ActionEvent e = new ActionEvent(w,
                        ActionEvent.ACTION_PERFORMED, DEFAULT_ACTION);
                windowAction(e);
            }
        });


        headerArea = new HyperTextArea();
        headerArea.setOpaque(false);
        headerArea.setEnabled(true);
        headerArea.setEditable(false);
        headerArea.setBorder(new EmptyBorder(4, 4, 4, 4));
        mainC.add(headerArea, java.awt.BorderLayout.NORTH);


        final JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setOpaque(true);
        buttonPanel.setBackground(VSOUIUtils.dunesControlBackground);
        final JPanel layoutPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,
                10, 10));
        layoutPanel.setOpaque(false);
        for (int t = 0; t < buttons.length; t++) {
            layoutPanel.add(buttons[t]);
        }
        buttonPanel.add(layoutPanel, java.awt.BorderLayout.EAST);
        mainC.add(buttonPanel, java.awt.BorderLayout.SOUTH);

        // Cancel, the first button, gets the initial focus.
        this.initialFocusOwner = buttons[0];
    }

    /**
     * Compares by identity and returns -1 for a button that is not one of this dialog's buttons.
     */
    private int getIndexOfButton(final JButton button) {
        for (int t = 0; t < buttons.length; t++) {
            if (buttons[t] == button) {
                return t;
            }
        }
        return -1;
    }

    private void windowAction(final ActionEvent event) {
        final String cmd = event.getActionCommand();
        final Object src = event.getSource();
        if (cmd.equals(DEFAULT_ACTION)) {
            resultValue = DEFAULT_RESULT_VALUE;
        } else if (src instanceof JButton) {
            final int index = getIndexOfButton((JButton) src);
            if (index != -1) {
                resultValue = returnValues[index];
            } else {
                resultValue = DEFAULT_RESULT_VALUE;
            }
        }
        // Hiding the modal dialog releases the setVisible call that is blocked in showChooser.
        this.setVisible(false);
        this.dispose();
    }

    public void setHeaderText(final String value) {
        headerArea.setText(value);
    }

    public int showChooser() {
        // Blocks until windowAction or disposeWithValue closes the modal dialog, then returns
        // whatever value they stored.
        this.setVisible(true);
        return resultValue;
    }



    public static PackageImport showImporter(final Window main, final IVSOFactoryClient factory, final String file, final boolean local) throws IOException, DunesServerException {
        PackageImporterDialog chooser = null;
        final PackageImportView view = new PackageImportView();
        PackageImport imp;


        if (local) {
            // A local file is read fully into memory, with the output buffer presized to the file
            // length, and the bytes are passed to the factory; otherwise the server is asked to
            // read its own file by path.
            final FileInputStream input = new FileInputStream(file);
            final int size = (int) new File(file).length();
            final ByteArrayOutputStream out = new ByteArrayOutputStream(size);
            ByteArrayHelper.fillOutputStream(input, out, 10*1024);
            imp = factory.extractPackageImportFromFileData(out.toByteArray());
        }
        else {
            imp = factory.extractPackageImportFromServerFile(file);
        }


        // When no import could be extracted, no dialog is shown.
        if (imp == null) {
            return null;
        }

        final String header = "<b>" + file + "</b><p>Package : " + imp.getToImportPackage().getName();


        if (main instanceof Frame) {
            chooser = new PackageImporterDialog((Frame) main);
        }
        if (main instanceof Dialog) {
            chooser = new PackageImporterDialog((Dialog) main);
        }
        chooser.setContent(view);
        chooser.setSize(800, 480);
        chooser.setHeaderText(header);
        view.setEntries(factory, imp.getElements(), null);
        // view.startup is deferred until the dialog is actually on screen.
        chooser.addWindowListener(new WindowAdapter(){
            @Override
            public void windowOpened(final WindowEvent e) {
                view.startup();
            }
        });
        UIUtils.centerWindow(chooser);
        // Only Accept (value 1) returns the import; Cancel or closing the window returns null.
        if (chooser.showChooser() != -1) {
            return imp;
        }
        return null;
    }

    public Component getContent() {
        return content;
    }

    /**
     * The component fills the center, between the header in the north and the button bar in the
     * south.
     */
    public void setContent(final Component component) {
        content = component;
        this.getContentPane().add(component, BorderLayout.CENTER);
    }

    /**
     * Lets outside code close the dialog with any value, which showChooser then returns.
     */
    public void disposeWithValue(final int i) {
      resultValue =i ;
      dispose();
    }

    public void setActionEnabled(final int i, final boolean b) {
        // Indexes at or past the button count are ignored.
        if (i < buttons.length) {
            buttons[i].setEnabled(b);
        }
    }
}
