/*
 * Swing title bar for the browser that shows a short label for the current selection and keeps a
 * longer text that getTitle returns. setTitleObject picks the format by the object's kind: an
 * exception, a FinderResult, another object, or null.
 */
package ch.dunes.vso.app;

import ch.dunes.gui.graphics.VCONimbusFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.viewer.ViewerTitlePane;
import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.type.TypeConverter;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * <b>VSOBrowserTitlePane is used to display information about the selection in the Browser</b>
 */
public class VSOBrowserTitlePane extends ViewerTitlePane {

  /**
   * The <code>long</code> serialVersionUID
   */
  private static final long serialVersionUID = 1L;

  /**
   * The <code>JLabel</code> titleLabel
   */
  private JLabel titleLabel;

  public static Color textColor = new Color(53,53,53);

  private String fullTitle = "";
  
  /**
   * 
   * Create a new instance of VSOBrowserTitlePane
   * 
   */
  public VSOBrowserTitlePane() {
    super();
    this.setOpaque(true);
    this.setStartBackgroundColor(VCONimbusStyle.TITLE_PANEL_BACKGROUND_START);
    this.setEndBackgroundColor(VCONimbusStyle.TITLE_PANEL_BACKGROUND_END);
    setBorder(null);
    initialize();
  }

  /**
   * This method will initialize the title pane
   */
  private void initialize() {
    // Clears any components already in the pane, so the label is its only child.
    this.removeAll();

    // label
    titleLabel = new JLabel();
    titleLabel.setFont(VCONimbusFonts.TITLEFONT);
    titleLabel.setForeground(VCONimbusStyle.TITLETEXT);
    titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    titleLabel.setBorder(new EmptyBorder(4, 8, 4, 8));

    // add label to panel
    add(titleLabel, BorderLayout.CENTER);
  }

  /**
   * Sets a title object
   * 
   * @param object the title object
   */
  public void setTitleObject(Object object) {
    // For an exception, the label shows only the class name, while the full title adds the message
    // after ' : '.
    if (object instanceof java.lang.Exception) {
    	titleLabel.setText(((Exception) object).getClass().getName());
        fullTitle = ((Exception) object).getClass().getName()+" : "+((Exception) object).getMessage();
    }
    else if (object != null) {
      if (object instanceof FinderResult) {
        FinderResult finderResult = (FinderResult) object;
        String type = finderResult.getType();
        // Only the part after the first ':' of the type is kept: a type 'Mod:Thing' with display
        // name 'x' gives 'Thing - x' for both label and full title; a type without ':' is used
        // whole.
        int separator = type.indexOf(":");
        if (separator != -1) {
          type = type.substring(separator + 1);
        }
        
        String displayName = ModelObjectInfo.getSharedInfo().getDisplayableTitle(finderResult);
        titleLabel.setText(type + " - " + displayName);    
        fullTitle = type + " - " + displayName;
      }
      else {
        String value = ModelObjectInfo.getSharedInfo().getDisplayableTitle(object);
        titleLabel.setText(value);
        
        // For other objects, the label holds just the displayable title, and the full title
        // prefixes the best-matching type name.
        String typeName = TypeConverter.getSharedConverter().getBestMatchingTypeForObject(object);
        fullTitle = typeName + " - " + value;
      }
    }
    else {
      // Null clears the full title to empty while the label gets a single space.
      titleLabel.setText(" ");
      fullTitle = "";
    }
  }
  
  
  /**
 * @return Returns the fullTitle.
 */
public String getTitle() {
	return fullTitle;
}

}
