package ch.dunes.gui.graphics;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Borders used in the interface.
 */
public class VCOBorders {

    /**
     * NOBORDER takes no space; INVISIBLEBORDER reserves one pixel per side to match one-pixel
     * borders.
     */
    public static final Border NOBORDER = new EmptyBorder(0,0,0,0);
    public static final Border INVISIBLEBORDER = new EmptyBorder(1,1,1,1);

    public static final Border TOOLBARBUTTON_FOCUS =
            createBevelBorder(1,VCOColors.TOOLBARBUTTONBORDER_HIGHTLIGHT_FOCUSED,VCOColors.TOOLBARBUTTONBORDER_SHADOW_FOCUSED);
    public static final Border TOOLBARBUTTON_SELECTED =
            createBevelBorder(1,VCOColors.TOOLBARBUTTONBORDER_HIGHTLIGHT_SELECTED,VCOColors.TOOLBARBUTTONBORDER_SHADOW_SELECTED);
    public static final Border TOOLBARBUTTON_UNSELECTED =
            createBevelBorder(1,VCOColors.TOOLBARBUTTONBORDER_HIGHTLIGHT_UNSELECTED,VCOColors.TOOLBARBUTTONBORDER_SHADOW_UNSELECTED);

    public static final Border TOOLBAR =  BorderFactory.createMatteBorder(
            0, 0, 1, 0, VCOColors.GLOBALBORDER_SHADOW);

    public static final Border TREESELECTED = BorderFactory.createLineBorder(
        VCOColors.TREEBORDER_SELECTED,1);

    public static final Border VIEWERVIEWTABLEROW_SELECTED = BorderFactory.createMatteBorder(1, 0, 1,
                                               0, VCOColors.LEFTTABLEROWBORDER_SELECTED);
        /**
         * Null means no border at all for unselected rows.
         */
        public static final Border VIEWERVIEWTABLEROW_UNSELECTED = null;

    public static final Border VIEWERVIEWTABLECELL_SELECTED = BorderFactory.createMatteBorder(1, 1, 1, 1,
                                               VCOColors.LEFTTABLEROWBORDER_SELECTED);

        /**
         * Fully transparent color keeps the one-pixel inset of the selected cell border so content
         * does not shift on selection.
         */
        public static final Border VIEWERVIEWTABLECELL_UNSELECTED = BorderFactory.createMatteBorder(1, 1, 1, 1,
                                               new Color(0,0,0,0));

    /**
     * Up uses highlight on top and left with shadow on bottom and right to look raised; down swaps
     * them to look pressed.
     */
    public static final Border VIEWERVIEWBUTTON_UP = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(
                    1, 1, 0, 0, VCOColors.VIEWERVIEW.POPUPBUTTON.HIGHLIGHTBORDER),
                    BorderFactory.createMatteBorder(
                    0, 0, 1, 1, VCOColors.VIEWERVIEW.POPUPBUTTON.SHADOWBORDER));
        public static final Border VIEWERVIEWBUTTON_DOWN = BorderFactory.createCompoundBorder(
          BorderFactory.createMatteBorder(
                  1, 1, 0, 0, VCOColors.VIEWERVIEW.POPUPBUTTON.SHADOWBORDER),
            BorderFactory.createMatteBorder(
                  0, 0, 1, 1, VCOColors.VIEWERVIEW.POPUPBUTTON.HIGHLIGHTBORDER));

        public static final Border FIELD_EDITABLE = BorderFactory.createLineBorder(
                VCOColors.FIELDBORDER_EDITABLE,1);
        public static final Border FIELD_UNEDITABLE = BorderFactory.createLineBorder(
                VCOColors.FIELDBORDER_UNEDITABLE,1);

      public static final Border BINDINGPANEL = BorderFactory.createLineBorder(
              VCOColors.FIELDBORDER_EDITABLE,1);

      public static final Border COMBOBOX = BorderFactory.createLineBorder(
              VCOColors.FIELDBORDER_EDITABLE,1);


    /**
     * Create a border with bevel effect by matte border compound.
     * @param top The top thickness.
     * @param left The left thickness.
     * @param bottom The bottom thickness.
     * @param right The right thickness.
     * @param highlight The highlight color.
     * @param shadow The shadow color.
     * @return The Border.
     */
    public static Border createBevelBorder(int top, int left, int bottom, int right,
                                           Color highlight, Color shadow) {
        return BorderFactory.createCompoundBorder(
          BorderFactory.createMatteBorder(
          top, left, 0, 0, highlight),
          BorderFactory.createMatteBorder(
          0, 0, bottom, right, shadow));
    }

    /**
         * Create a bevel border with the same border thickness for all sides.
         * @param thickness int The border thickness.
         * @param highlight The highlight color.
         * @param shadow The shadow color.
         * @return The border.
         */
        public static Border createBevelBorder(final int thickness, final Color highlight,
                                           final Color shadow) {
        return createBevelBorder(thickness, thickness, thickness,
                               thickness, highlight, shadow);
    }

    /**
     * Retriev the default bevel border.
     * @return The bevel border.
     */
    public static Border createDefaultBevelBorder() {
      return createBevelBorder(1,1,1,1,
                               VCOColors.GLOBALBORDER_HIGHLIGHT,
                               VCOColors.GLOBALBORDER_SHADOW);
    }

}
