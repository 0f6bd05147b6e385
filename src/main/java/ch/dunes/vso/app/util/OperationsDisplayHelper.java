/*
 * Builds a compact icon that shows which of three operations (view, edit, export) an operations
 * verifier allows. getDisplayableIcon passes the verifier's allowed-operations string to
 * OperationsIcon. That icon draws up to three small images side by side, each in a fixed slot. The
 * three images are loaded and scaled once, when the nested class is initialized, and are shared by
 * every icon instance.
 */
package ch.dunes.vso.app.util;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.IOperationsVerifier;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.views.PackageViewerView;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class OperationsDisplayHelper
{
	private static Localizator _localizator = 
			new Localizator(
					PackageViewerView.class.getClassLoader(), 
					"ch/dunes/vso/app/resources/VSO");
	
	public static Icon getDisplayableIcon(IOperationsVerifier op)
	{
		if (op != null)
		{
			// A null verifier yields no icon, whereas a verifier returning a null operations
			// string yields an icon showing all three operations.
			return new OperationsIcon(op.getAllowedOperations());
		}
		return null;
	}
	
	
	/**
	 * An icon representing the operations allowed by IOperationsVerifier
	 * (view, edit and export), all of them when no operations string is given.
	 */
	public static class OperationsIcon implements Icon {
	
		private static Icon viewIcon;
		private static Icon editIcon;
		private static Icon forwardIcon;
		
		private String allowed;
		private int width = 0, height = 0;

		static {
			ImageIcon icon = UIUtils.getIconImage(OperationsDisplayHelper.class,
					"/ch/dunes/gui/graphics/buttons/show_16x16.png");
			viewIcon = new ImageIcon(UIUtils.getImageFittingSize(icon.getImage(), 12));
			
			icon = UIUtils.getIconImage(OperationsDisplayHelper.class,
					"/ch/dunes/gui/graphics/buttons/edit_16x16.png");
			editIcon = new ImageIcon(UIUtils.getImageFittingSize(icon.getImage(), 12));
			
			icon = UIUtils.getIconImage(OperationsDisplayHelper.class,
					"/ch/dunes/gui/graphics/buttons/export-from-vco16x.png");
			forwardIcon = new ImageIcon(UIUtils.getImageFittingSize(icon.getImage(), 12));
		}
		
		OperationsIcon(String operations) {
			allowed = operations;
			// Width reserves all three slots plus two 4-pixel gaps whatever is allowed; if each
			// scaled image were 12 wide this gives 12+4+12+4+12 = 44.
			width = viewIcon.getIconWidth() + 4 + editIcon.getIconWidth() + 4 + forwardIcon.getIconWidth();
			height = 16;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			boolean all = false;
			if (allowed == null)
			{
				all = true;
			}
			
			int pos = 0;
			// Letters are matched case-insensitively anywhere in the string: 'v' for view, 'e' for
			// edit, 'f' for the export image.
			if (all == true || allowed.toLowerCase().indexOf('v') != -1)
			{
				viewIcon.paintIcon(c, g, x + pos, y + 1);
			}
			
			// The offset advances even when an image is skipped, so slots never shift; for "VF"
			// with 12-pixel images the export image still lands at x+32 and the middle slot stays
			// blank.
			pos += viewIcon.getIconWidth() + 4;
			
			if (all == true || allowed.toLowerCase().indexOf('e') != -1)
			{
				editIcon.paintIcon(c, g, x + pos, y + 2);
			}
			
			pos += editIcon.getIconWidth() + 4;
			
			if (all == true || allowed.toLowerCase().indexOf('f') != -1)
			{
				forwardIcon.paintIcon(c, g, x + pos, y + 2);
			}
		}

		public int getIconWidth() {
			return width;
		}

		public int getIconHeight() {
			return height;
		}
	}

}
