/*
 * Provides the finder panel that searches objects by name, and optionally by description, using an
 * editable history combo and an "in description" check box. Pressing Enter in the combo asks the
 * finder to start a search. On the search thread, executeSearch builds one LIKE query from the
 * text and runs it against nine object types through the factory, reporting each returned element
 * to the finder in type order. The searched text also goes into a ten-entry history that is
 * updated on the event thread.
 */
package ch.dunes.vso.app.finder;

import ch.dunes.gui.ControllerHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.query.QueryOr;
import ch.dunes.util.DunesServerException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class FCTitleSearch extends FinderContext {
  private JComboBox textCombo;
  private JCheckBox descriptionBox;

  public FCTitleSearch(FinderDialog finder) {
    super(finder);
  }

  public String getName() {
    return "TitleSearch";
  }

  public Icon getIcon() {
    return null;
  }

  /**
   * Runs once from the FinderContext constructor, assigning textCombo and descriptionBox before
   * setup or executeSearch can use them.
   */
  public void createComponent(JPanel panel) {
    JLabel info = new JLabel(_localizator.getResourceString("SEARCH_TITLE"));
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
    // The combo gets no companion component on its row.
    textCombo = ControllerHelper.createPopup(centerPanel, pos++, _localizator.getResourceString("TEXT_TO_SEARCH"),
        layout, c, (JComponent) null, new String[0]);
    textCombo.setEditable(true);
    textCombo.getEditor().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        askFinderToSearch();
      }
    });
    // The check box takes the next grid row, below the combo.
    descriptionBox = ControllerHelper.createCheckBoxField(centerPanel, pos++, _localizator.getResourceString("IN_DESCRIPTION"),
        layout, c, null);
    panel.add(centerPanel);
  }

  /**
   * A null reference keeps the current text; otherwise the text is replaced and fully selected, so
   * typing overwrites it.
   */
  public void setup(Object reference) {
    if (reference != null) {
      textCombo.getEditor().setItem(reference);
      textCombo.getEditor().selectAll();
    }
  }

  public void executeSearch() throws InterruptedException {
    boolean includeDescr = descriptionBox.isSelected();
    String textToFind = textCombo.getEditor().getItem().toString();
    String queryExp;
    // Wraps the text in wildcards so a match anywhere in the field counts, for example net becomes
    // *net*; an empty text gives a single bare wildcard instead of two.
    if (textToFind.length() > 0) {
      queryExp = "*" + textToFind + "*";
    } else {
      queryExp = "*";
    }
    // The shown combo is changed on the event thread, as the results are.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { appendOldSearch(textToFind); }
    });
    QueryElement exp = null;
    try {
      exp = new QueryExpressionLike("name", queryExp);
      // The check box is read again here; when it is ticked, an element matches if either its name
      // or its description fits the pattern.
      if (descriptionBox.isSelected()) {
        QueryExpression exp2 = new QueryExpressionLike("description", queryExp);
        exp = new QueryOr(exp, exp2);
      }
      // Each type is queried with a fresh DunesQuery over the same expression, so results arrive
      // in this order: workflows, script modules, policy templates, policies, packages, workflow
      // categories, script module categories, tasks, then web views.
      appendFromCollection(this.getFactory().findForQuery("Workflow", new DunesQuery(exp)).getElements());
      appendFromCollection(this.getFactory().findForQuery("ScriptModule", new DunesQuery(exp)).getElements());
      appendFromCollection(this.getFactory().findForQuery("PolicyTemplate", new DunesQuery(exp)).getElements());
      appendFromCollection(this.getFactory().findForQuery("Policy", new DunesQuery(exp)).getElements());
      appendFromCollection(this.getFactory().findForQuery("Package", new DunesQuery(exp)).getElements());
      appendFromCollection(this.getFactory().findForQuery("WorkflowCategory", new DunesQuery(exp)).getElements());
      appendFromCollection(this.getFactory().findForQuery("ScriptModuleCategory", new DunesQuery(exp)).getElements());


      appendFromCollection(this.getFactory().findForQuery("Task", new DunesQuery(exp)).getElements());
      appendFromCollection(this.getFactory().findForQuery("WebView", new DunesQuery(exp)).getElements());


    } catch (RemoteException e) {
      notifyError(e);
    } catch (DunesServerException e) {
        notifyError(e);
    }
  }

  /**
   * A null collection adds nothing; each element goes to elementFound, which posts it to the
   * finder on the event thread.
   */
  private void appendFromCollection(Collection all) throws InterruptedException {
    if (all == null) return;
    for (Object object : all) {
      elementFound(object);
    }
  }

  private void searchInCollection(Collection all, String allSelector, String textToFind, boolean caseSensitive) throws InterruptedException {
    if (all == null) {
      return;
    }
    try {
      for (Object element : all) {
        StringTokenizer tokenizer = new StringTokenizer(allSelector, ",");
        while (tokenizer.hasMoreTokens()) {
          String selector = tokenizer.nextToken();
          try {
            Method method = element.getClass().getMethod(selector, (Class[]) null);
            Object elementName = method.invoke(element, (Object[]) null);
            if (elementName == null) continue;
            String compareText = elementName.toString();
            if (!caseSensitive) {
              textToFind = textToFind.toLowerCase();
              compareText = compareText.toLowerCase();
            }
            if (compareText.indexOf(textToFind) != -1) {
              elementFound(element);
              break;
            }
          } catch (NoSuchMethodException e) {
            // just ignore
          }
        }
        Thread.sleep(1);
      }
    } catch (InterruptedException e) {
      throw e;
    } catch (Exception e) {
      notifyError(e);
    }
  }

  /**
   * Any text is accepted, since an empty one becomes a bare wildcard.
   */
  public boolean isFindValid() { return true; };

  /**
   * Moves txt to the front of the history, removing the first equal entry, then trims the list to
   * ten; for example [a, b, c] with txt c becomes [c, a, b].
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
      textCombo.getEditor().setItem(txt);
    }
  }
}
