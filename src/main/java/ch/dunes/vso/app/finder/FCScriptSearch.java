/*
 * Provides the finder panel that searches script text. The panel has an editable combo holding the
 * last ten search strings and a case-sensitivity box. Pressing Enter in the combo editor asks the
 * finder to start a search, and the finder's background thread then calls executeSearch. It reads
 * both controls, queues the text into the history on the event thread, and passes the workflows,
 * script modules, policy templates and policies from the factory to ScriptTextFinderHelper with
 * this context, the text and the flag. Remote and server failures are reported through the finder
 * rather than thrown.
 */
package ch.dunes.vso.app.finder;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.util.DunesServerException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class FCScriptSearch extends FinderContext {
  private JComboBox textCombo;
  private JCheckBox caseSensitive;

  public FCScriptSearch(FinderDialog finder) {
    super(finder);
  }

  public String getName() {
    return "ScriptSearch";
  }

  public Icon getIcon() {
    return null;
  }

  /**
   * Called once, from the FinderContext constructor through getComponent, so textCombo and
   * caseSensitive are set before setup or executeSearch runs; the info label goes to the panel's
   * north and the field grid to its center.
   */
  public void createComponent(JPanel panel) {
    JLabel info = new JLabel(_localizator.getResourceString("SEARCH_TEXT_IN_SCRIPT"));
    info.setBorder(new EmptyBorder(0,8,8,0));
    info.setForeground(UIUtils.dunesGrayText);
    info.setHorizontalAlignment(SwingConstants.LEFT);
    info.setHorizontalTextPosition(SwingConstants.LEFT);
    info.setFont(VCOFonts.DESCRIPTION);
    panel.add(info, BorderLayout.NORTH);
    JPanel centerPanel = new JPanel();
    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout layout = new GridBagLayout();
    centerPanel.setLayout(layout);
    centerPanel.setOpaque(false);
    c.fill = GridBagConstraints.HORIZONTAL;
    int pos = 0;
    c.insets = new Insets(4,2,4,2); c.weighty = 0.0;
    caseSensitive = new JCheckBox(_localizator.getResourceString("CASE_SENSITIVE"));
    caseSensitive.setFont(VCOFonts.FIELD);
    caseSensitive.setForeground(UIUtils.dunesGrayText);
    caseSensitive.setOpaque(false);
    // The check box is handed to the helper so it is placed on the combo's row; the empty array
    // starts the history with no entries.
    textCombo = ControllerHelper.createPopup(centerPanel, pos++, _localizator.getResourceString("TEXT_TO_SEARCH"),
        layout, c, caseSensitive, new String[0]);
    textCombo.setEditable(true);
    textCombo.getEditor().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        askFinderToSearch();
      }
    });
    panel.add(centerPanel);
  }

  /**
   * A null reference leaves the current text as it is; otherwise the text is replaced and fully
   * selected, so typing overwrites it.
   */
  public void setup(Object reference) {
    if (reference != null) {
      textCombo.getEditor().setItem(reference);
      textCombo.getEditor().selectAll();
    }
  }

  public void executeSearch() throws InterruptedException {
    // Read on the search thread; the editor item is the typed text even when it is not one of the
    // listed entries.
    String textToFind = textCombo.getEditor().getItem().toString();
    boolean caseSensitive = this.caseSensitive.isSelected();
    // Recorded before searching so the history updates even when the search fails.
    // The shown combo is changed on the event thread, as the results are.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { appendOldSearch(textToFind); }
    });
    try {
      ScriptTextFinderHelper.searchScriptInCollection(this, this.getFactory().findAll("Workflow"), textToFind, caseSensitive);
      ScriptTextFinderHelper.searchScriptInCollection(this, this.getFactory().findAll("ScriptModule"), textToFind, caseSensitive);
      ScriptTextFinderHelper.searchScriptInCollection(this, this.getFactory().findAll("PolicyTemplate"), textToFind, caseSensitive);
      ScriptTextFinderHelper.searchScriptInCollection(this, this.getFactory().getAllPolicies(), textToFind, caseSensitive);
    } catch (RemoteException e) {
      notifyError(e);
    } catch (DunesServerException e) {
      notifyError(e);
    }
  }

  /**
   * Any text is accepted, including an empty one.
   */
  public boolean isFindValid() { return true; };

  /**
   * Moves txt to the front of the history, removing the first equal entry so it appears once, then
   * trims the list to ten items; for example history [a, b, c] with txt b becomes [b, a, c].
   */
  private void appendOldSearch(String txt) {
    synchronized(textCombo) {
      for (int i=0; i<textCombo.getItemCount(); i++) {
        String item = textCombo.getItemAt(i).toString();
        if (item.equals(txt)) {
          textCombo.removeItemAt(i);
          break;
        }
      }
      textCombo.insertItemAt(txt, 0);
      while (textCombo.getItemCount()>10)
        textCombo.removeItemAt(textCombo.getItemCount()-1);
      // Inserting and removing items can change the combo's selection, so the editor is set back
      // to the searched text.
      textCombo.getEditor().setItem(txt);
    }
  }
}
