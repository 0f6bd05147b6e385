/*
 * A placeholder viewer controller that is itself a Swing panel showing one centered application
 * icon. Every ViewerController method is either empty or returns a fixed value: edition is not
 * allowed, saving reports no errors, validation always passes, and the actions, toolbar, popup
 * menu and selection items are all null, so callers must check for null. Because setUp and
 * tearDown ignore their arguments and keep no state, the same instance can be reused for any
 * object.
 */
package ch.dunes.gui.viewer.defaults;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.EditionContainer;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.viewer.VetoableEditionException;
import ch.dunes.gui.viewer.ViewerController;
import ch.dunes.gui.viewer.ViewerControllerContext;
import ch.dunes.gui.viewer.ViewerPane;

import java.awt.GridLayout;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * A basic controller, which does absolutely NOTHING except showing an empty
 * panel..
 *
 */
public class EmptyViewerController extends JPanel implements ViewerController {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   */
  public EmptyViewerController() {
    // set the layout.
    super(new GridLayout(1, 1));
    // A non-opaque panel does not paint its own background, so the parent's background shows
    // around the icon.
    setOpaque(false);

    // add a nice background to inform the user that there is no data in here.
    JLabel emptyLabel = new JLabel(UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/images/appIcon_64x64.png"));
    emptyLabel.setFont(VCOFonts.EMPTYLABEL_BIG);
    emptyLabel.setOpaque(false);
    emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
    emptyLabel.setVerticalAlignment(SwingConstants.CENTER);
    // The 1x1 GridLayout stretches this single label over the whole panel, and the centered
    // alignments keep the icon in the middle at any size.
    add(emptyLabel);
  }

  @Override
  public void initialize() {
  }

  @Override
  public JComponent getEditorComponent() {
    // The panel itself is the editor component, so the viewer embeds this object directly.
    return this;
  }

  @Override
  public void startEdition(EditionContainer container) throws VetoableEditionException {
    // nothing to do.
  }

  @Override
  public Collection<String> saveEdition() {
    // edition not allowed anyway.
    return null;
  }

  @Override
  public void revertEdition() {
  }

  @Override
  public void cancelEdition() {
  }

  @Override
  public void endEdition() {
  }

  /**
   *
   * does nothing (empty implementation).
   */
  @Override
  public void setUp(ViewerPane viewerPane, Object toInspect) {
  }

  @Override
  public void tearDown() {
  }

  @Override
  public boolean isEditionAllowed() {
    // Returning false is why the edition and locking methods here can stay empty.
    return false;
  }

  @Override
  public List<Action> getActions() {
    // The list of actions is null here, not empty, so callers must check before iterating.
    return null;
  }

  @Override
  public ViewerControllerContext getSelectionContext() {
    return null;
  }

  @Override
  public void setSelectedContext(ViewerControllerContext context) {
  }

  @Override
  public void setEditable(boolean flag) {
  }

  @Override
  public void refresh() {
  }

  /**
   * Method to get the toolbar for this panel. For an empty panel, it is null.
   */
  @Override
  public JToolBar getToolBar() {
    return null;
  }

  @Override
  public JPopupMenu getPopupMenu() {
    return null;
  }

  @Override
  public JMenuItem[] getSelectionMenuItems() {
    return null;
  }

  @Override
  public void tryLockResource() throws VetoableEditionException {
  }

  @Override
  public void unlockResource() {
  }

  @Override
  public boolean isResourceLocked() {
    return false;
  }

  @Override
  public boolean validateEdition() {
    // No content can be edited, so there is nothing to check and the result is always valid.
    return true;
  }

  @Override
  public void openValidationDialog() {
  }

  @Override
  public void beforeEndEdition() {
  }
}
