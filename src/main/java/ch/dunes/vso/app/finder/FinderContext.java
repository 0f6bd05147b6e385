/*
 * Base for each finder search mode. It builds the mode's panel once, runs executeSearch on a
 * low-priority background thread, and relays results, errors and completion to the owning
 * FinderDialog. Subclasses supply the name, icon, controls and search. Found elements and the
 * end-of-search notice are posted to the event thread, so the dialog sees them in the order they
 * were produced, and the canceled flag tells it whether the search was interrupted.
 */
package ch.dunes.vso.app.finder;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.pkg.PackageImportView;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.Localizator;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public abstract class FinderContext {
  /**
   * Shared by all contexts; the Finder resource bundle is loaded with the class loader of
   * PackageImportView.
   */
  protected final static Localizator _localizator = new Localizator(PackageImportView.class.getClassLoader(),
      "ch/dunes/vso/app/finder/Finder");

  public abstract String getName();
  public abstract Icon getIcon();

  public abstract void createComponent(JPanel panel);
  public abstract void setup(Object reference);
  public abstract boolean isFindValid();

  private FinderDialog finder;
  private boolean searching;
  private Thread searchThread;
  private JPanel contentPanel;

  /**
   * getComponent runs the subclass's createComponent here, before the subclass's field
   * initializers run, so fields assigned in createComponent must have no initializers or they
   * would be reset afterwards.
   */
  public FinderContext(FinderDialog finder) {
    this.finder = finder;
    getComponent();
  }

  public abstract void executeSearch() throws InterruptedException;

  public JComponent getComponent() {
    if (contentPanel == null) {
      contentPanel = new JPanel(new BorderLayout());
      contentPanel.setOpaque(true);
      contentPanel.setBackground(UIUtils.dunesControlBackground);
      contentPanel.setBorder(new EmptyBorder(8,8,8,8));
      this.createComponent(contentPanel);
    }
    return contentPanel;
  }

  /**
   * Returns at once while a search is running, so one context runs at most one search at a time.
   */
  public void startSearch() {
    if (searching) return;
    startSearching();
    searchThread = new Thread(new Runnable() {
      public void run() {
        boolean canceled = false;
        try {
          executeSearch();
        } catch(InterruptedException ex) {
          // An interruption from cancelSearch that surfaces from executeSearch marks the search as
          // canceled rather than failed.
          canceled = true;
        } catch(Exception ex) {
          notifyError(ex);
        } finally {
          // Runs after success, cancellation or error, so the searching flag is cleared and the
          // finder hears that the search ended.
          stopSearching(canceled);
        }
      }
    }, "Searching : " + getName());
    // MIN_PRIORITY + 1 is priority 2, which keeps the search behind the event thread.
    searchThread.setPriority(Thread.MIN_PRIORITY + 1);
    searchThread.start();
  }

  /**
   * Only requests interruption; the search stops once executeSearch or something it calls throws
   * InterruptedException.
   */
  public void cancelSearch() {
    searchThread.interrupt();
  }

  private void startSearching() {
    searching = true;
  }

  private void stopSearching(final boolean canceled) {
    searching = false;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { finder.finderDidEndSearching(FinderContext.this, canceled);}
    });
  }

  /**
   * Each result is posted separately, and invokeLater runs them in the order they were posted.
   */
  synchronized public void elementFound(final Object element) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { finder.elementFound(element); }
    });
  }

  protected void notifyError(Exception e) {
    finder.notifyError(e);
  }

  protected IVSOFactoryClient getFactory() {
    return finder.getFactory();
  }

  protected void askFinderToSearch() { finder.startSearch(); }
}
